// Stand-in for the host application's conditional formatting API: only what this module calls.
package com.im.ijc.cf.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * A named, ordered list of rules. Each rule is a test on a value and the formatter it gives; the
 * first rule whose test accepts the value decides the formatting.
 * Two sets are equal only when they are the same object.
 */
public final class CFExpressionSet {

    private static final CFFormatter NO_FORMATTING = CFFormatter.create(null, null, null);

    private final String id;
    private final String name;
    private final List<Rule> rules = new CopyOnWriteArrayList<Rule>();

    public CFExpressionSet(String id, String name) {
        this.id = Objects.requireNonNull(id, "id");
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Appends a rule after the existing ones.
     * @return this set, for chaining
     */
    public CFExpressionSet addRule(Predicate<Object> test, CFFormatter formatter) {
        rules.add(new Rule(test, formatter));
        return this;
    }

    /** The rules in the order they are tried. */
    public List<Rule> getRules() {
        return Collections.unmodifiableList(new ArrayList<Rule>(rules));
    }

    /**
     * The formatter of the first rule that accepts the value, or a formatter with all three
     * attributes null when no rule does.
     */
    public CFFormatter getFormattingForValue(Object value) {
        for (Rule rule : rules) {
            if (rule.matches(value)) {
                return rule.getFormatter();
            }
        }
        return NO_FORMATTING;
    }

    @Override
    public String toString() {
        return "CFExpressionSet[" + id + ", " + name + ", " + rules.size() + " rules]";
    }

    /** One rule: a value test and the formatter it gives. */
    public static final class Rule {

        private final Predicate<Object> test;
        private final CFFormatter formatter;

        public Rule(Predicate<Object> test, CFFormatter formatter) {
            this.test = Objects.requireNonNull(test, "test");
            this.formatter = Objects.requireNonNull(formatter, "formatter");
        }

        public Predicate<Object> getTest() {
            return test;
        }

        public CFFormatter getFormatter() {
            return formatter;
        }

        public boolean matches(Object value) {
            return test.test(value);
        }
    }
}
