// Stand-in for the host application's report printing support: only what this module calls.
package com.im.ijc.jrprinting;

import com.im.ijc.cf.api.CFExpressionSet;

import java.util.List;
import java.util.Objects;

/**
 * Evaluates an expression set for a printed value. The report's conditional styles (see
 * {@link JRXMLTemplateBuilder#addStyleDefinition}) call {@link #isFormattedByRule} through the
 * print context, one style per rule.
 */
public class CFStyleEvaluator {

    private final CFExpressionSet expressionSet;

    public CFStyleEvaluator(CFExpressionSet expressionSet) {
        this.expressionSet = Objects.requireNonNull(expressionSet, "expression set is null");
    }

    public CFExpressionSet getExpressionSet() {
        return expressionSet;
    }

    /**
     * @return the index of the first rule accepting the value, or -1 if none does
     */
    public int firstMatchingRule(Object value) {
        List<CFExpressionSet.Rule> rules = expressionSet.getRules();
        for (int i = 0; i < rules.size(); i++) {
            if (rules.get(i).matches(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when the rule at that index is the first one accepting the value, so exactly one
     * conditional style applies to a value.
     */
    public boolean isFormattedByRule(int ruleIndex, Object value) {
        return firstMatchingRule(value) == ruleIndex;
    }
}
