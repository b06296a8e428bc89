// Stand-in for the host application's conditional formatting bridge UI: only what this module calls.
package com.im.ijc.cf.difbridge.api.ui;

import com.im.df.api.ddl.DFField;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.cf.api.CFExpressionSet;
import com.im.ijc.cf.difbridge.api.CFExpressionSetFieldBinding;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyEditor;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lists "none" and the classifier's expression sets. Choosing an entry sets the editor's value at
 * once: null for "none", otherwise a binding of the chosen set to the field. A double click on
 * an entry presses the close button.
 */
public class ExpressionSetPanel extends JPanel {

    static final String NONE_TEXT = "(no conditional formatting)";

    private final PropertyEditor editor;
    private final JButton closeButton;
    private final DefaultListModel<CFExpressionSet> model = new DefaultListModel<CFExpressionSet>();
    private final JList<CFExpressionSet> list = new JList<CFExpressionSet>(model);
    private final JLabel fieldLabel = new JLabel(" ");
    private DFField field;
    private boolean updating;

    public ExpressionSetPanel(PropertyEditor editor, JButton closeButton) {
        super(new BorderLayout(0, 6));
        this.editor = editor;
        this.closeButton = closeButton;
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                String text = value == null ? NONE_TEXT : ((CFExpressionSet) value).getName();
                return super.getListCellRendererComponent(l, text, index, isSelected, cellHasFocus);
            }
        });
        list.addListSelectionListener(e -> {
            if (!updating && !e.getValueIsAdjusting()) {
                applySelection();
            }
        });
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && ExpressionSetPanel.this.closeButton != null) {
                    ExpressionSetPanel.this.closeButton.doClick();
                }
            }
        });
        add(fieldLabel, BorderLayout.NORTH);
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    /**
     * Fills the list from the classifier and selects the set of the current binding, or "none".
     * A null classifier leaves only "none".
     */
    public void setData(CFClassifier classifier, DFField field, CFExpressionSetFieldBinding value) {
        updating = true;
        try {
            this.field = field;
            fieldLabel.setText(field != null ? field.getName() : " ");
            model.clear();
            model.addElement(null);
            if (classifier != null) {
                for (CFExpressionSet set : classifier.getExpressionsSets()) {
                    model.addElement(set);
                }
            }
            int index = value != null ? model.indexOf(value.getExpressionSet()) : 0;
            list.setSelectedIndex(Math.max(0, index));
            list.setEnabled(field != null && model.size() > 1);
        } finally {
            updating = false;
        }
    }

    /** The set currently chosen, null for "none". */
    public CFExpressionSet getSelectedExpressionSet() {
        return list.getSelectedValue();
    }

    private void applySelection() {
        CFExpressionSet set = list.getSelectedValue();
        if (set == null || field == null) {
            editor.setValue(null);
        } else {
            editor.setValue(CFExpressionSetFieldBinding.create(set, field));
        }
    }
}
