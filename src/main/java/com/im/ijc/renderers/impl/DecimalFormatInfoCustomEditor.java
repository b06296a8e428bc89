/*
 * Edits the decimal-format settings held by a property editor through a panel of radio buttons and
 * text fields. The constructor reads the editor's current value, putting in a default when there
 * is none. It then selects the radio button for the matching mode, attaches document listeners and
 * fills the fields from that value. Each field edit or radio button action then calls
 * updateDecimalFormatInfo. That method builds a new settings object from the selected mode and the
 * field text, shows a formatted sample value, hands the object to the editor and enables only the
 * fields of the selected mode.
 */
package com.im.ijc.renderers.impl;

import com.im.commons.ui.beans.DocumentAdapter;

import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

/**
 * Custom editor for FloatRenderer - lets the user modify various aspects of the DecimalFormat used
 * by the renderer.
 */
public class DecimalFormatInfoCustomEditor extends javax.swing.JPanel {

    /**
     * Source and sink of the edited value: getValue is read once during construction, and setValue
     * receives a freshly built object on every change.
     */
    private final FloatRendererBeanInfo.DecimalFormatPropertyEditor editor;
    /**
     * Set by getDecimalFormatInfo; true when the editor had no value and the default was put in
     * its place. The constructor then leaves every radio button unselected and skips the
     * enabled-state refresh.
     */
    private boolean wasNull;

    DecimalFormatInfoCustomEditor(FloatRendererBeanInfo.DecimalFormatPropertyEditor editor) {
        this.editor = editor;
        // Must run first, because every component field used below is created inside
        // initComponents.
        initComponents();
        // Initialise UI ...
        FloatRenderer.DecimalFormatInfo dfi = getDecimalFormatInfo();
        // The default put in place for a null value selects no radio button, so with no selection
        // updateDecimalFormatInfo falls through to its decimal-places branch.
        if (!wasNull) {
            // Only the radio button associated with the current configuration should be selected
            // If the current configuration is not represented by one of the other radio buttons
            // then default to using decimal places
            if (dfi.isUnformatted()) {
                // Checked in priority order (unformatted, exponential, standard significant
                // figures), so a value whose flags match more than one mode shows the first one
                // that matches.
                unformattedRB.setSelected(true);
            } else if (dfi.isUseExponentialNotation()) {
                exponentialNotationRB.setSelected(true);
            } else if (dfi.isUseStandardSignificantFigures()) {
                significantFiguresRB.setSelected(true);
            } else {
                decimalPlacesRB.setSelected(true);
            }
            // Runs after the selection, so that only the selected mode's field and label are
            // enabled.
            refreshEnabledProperty();
        }
        // Listen for changes to the fields and update DFI automatically
        DocumentAdapter dl = new DocumentAdapter() {

            @Override
            public void change(DocumentEvent e) {
                updateDecimalFormatInfo();
            }
        };
        // The listeners are attached before the fields are filled, so the setInteger calls below
        // raise document events on these same listeners, as user edits do.
        decimalPlacesFld.getDocument().addDocumentListener(dl);
        significantFiguresFld.getDocument().addDocumentListener(dl);
        exponentialSignificantFiguresFld.getDocument().addDocumentListener(dl);
        // The sample field shares the listener, so retyping the sample number also rebuilds and
        // stores the settings, not just the preview label.
        sampleFld.getDocument().addDocumentListener(dl);

        // Initialise fields with DFI values
        int fractionDigits = (dfi.isUnformatted() ? FloatRenderer.DecimalFormatInfo.DEFAULT_FRACTION_DIGITS : dfi.getFractionDigits());
        // An unformatted value stores Integer.MAX_VALUE fraction digits, which is why the default
        // is shown in its place.
        setInteger(decimalPlacesFld, fractionDigits);
        // Both significant-figure fields start from the same stored value, although each is read
        // only in its own mode.
        setInteger(exponentialSignificantFiguresFld, dfi.getSignificantFigures());
        setInteger(significantFiguresFld, dfi.getSignificantFigures());
    }

    /**
     * Returns the editor's value or a default one, and records which case happened in wasNull as a
     * side effect the constructor relies on.
     */
    private FloatRenderer.DecimalFormatInfo getDecimalFormatInfo() {
        FloatRenderer.DecimalFormatInfo decimalFormatInfo = (FloatRenderer.DecimalFormatInfo) editor.getValue();
        if (decimalFormatInfo == null) {
            // Create DFI with default configuration & set as value for editor
            decimalFormatInfo = FloatRenderer.DecimalFormatInfo.getDefault();
            // Stores the default in the editor at once, so the editor holds a non-null value even
            // if the user changes nothing.
            editor.setValue(decimalFormatInfo);
            wasNull = true;
        } else {
            wasNull = false;
        }
        return decimalFormatInfo;
    }

    /**
     * Updates the DecimalFormatInfo from the fields in the UI.
     */
    private void updateDecimalFormatInfo() {
        //1. Use information from UI to update DFI
        FloatRenderer.DecimalFormatInfo info = new FloatRenderer.DecimalFormatInfo();
        // Unformatted mode reads none of the text fields; every other setting stays as the new
        // object's defaults.
        if (unformattedRB.isSelected()) {
            info.setFractionDigits(Integer.MAX_VALUE);
            info.setMinimumFractionDigits(0);
        } else if (exponentialNotationRB.isSelected()) {
            // Exponential mode sets only the significant-figure count and the flag, so
            // decimal-place text typed earlier is not carried over.
            info.setSignificantFigures(getInteger(exponentialSignificantFiguresFld));
            info.setUseExponentialNotation(true);
        } else {
            // The decimal-places and significant-figures modes share this branch and both fields
            // are read; this flag alone tells them apart. It is also the branch used when no radio
            // button is selected.
            info.setUseStandardSignificantFigures(significantFiguresRB.isSelected());
            // Empty or non-numeric text gives 0 here, so clearing the field sets both the minimum
            // and the maximum fraction digits to 0.
            int fractionDigits = getInteger(decimalPlacesFld);
            // Set decimal places field in both minimum & maximum of DFI
            info.setMinimumFractionDigits(fractionDigits);
            info.setFractionDigits(fractionDigits);
            info.setSignificantFigures(getInteger(significantFiguresFld));
        }
        //2. Update sample field
        sampleFormattedLbl.setText("--> " + FloatRenderer.format(info, info.createDecimalFormat(true), getDouble(sampleFld.getText().trim())));
        //3. Update property editor with value
        editor.setValue(info);
        //4. Enable / disable fields as appropriate
        refreshEnabledProperty();
    }

    /**
     * Replacing the text raises document events, so once the listeners are attached each call also
     * triggers updateDecimalFormatInfo.
     */
    private void setInteger(JTextComponent textComp, int value) {
        textComp.setText(Integer.toString(value));
    }

    /**
     * Parses the trimmed text; empty, non-numeric or out-of-int-range text yields 0. For example "
     * 3 " gives 3, "" gives 0 and "99999999999" gives 0.
     */
    private int getInteger(JTextComponent textComp) {
        try {
            // Integer.valueOf returns a boxed Integer, which is auto-unboxed to the int result.
            return Integer.valueOf(textComp.getText().trim());
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Any unparsable text gives 0.0, so the sample then shows how zero is formatted. Scientific
     * input such as "1e3" parses to 1000.0.
     */
    private double getDouble(String value) {
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException nfe) {
            return 0.0;
        }
    }

    /**
     * This method is called from within the constructor to 
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is 
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        notationGroup = new javax.swing.ButtonGroup();
        decimalPlacesRB = new javax.swing.JRadioButton();
        decimalPlacesFld = new javax.swing.JTextField();
        significantFiguresRB = new javax.swing.JRadioButton();
        significantFiguresFld = new javax.swing.JTextField();
        exponentialNotationRB = new javax.swing.JRadioButton();
        exponentialSignificantFiguresLbl = new javax.swing.JLabel();
        exponentialSignificantFiguresFld = new javax.swing.JTextField();
        unformattedRB = new javax.swing.JRadioButton();
        sampleLbl = new javax.swing.JLabel();
        sampleFld = new javax.swing.JTextField();
        sampleFormattedLbl = new javax.swing.JLabel();

        // Putting the four mode buttons in one ButtonGroup keeps at most one of them selected at a
        // time.
        notationGroup.add(decimalPlacesRB);
        org.openide.awt.Mnemonics.setLocalizedText(decimalPlacesRB, org.openide.util.NbBundle.getMessage(DecimalFormatInfoCustomEditor.class, "DecimalFormatInfoCustomEditor.decimalPlacesRB.text")); // NOI18N
        // Each radio button's action handler calls updateDecimalFormatInfo, so switching mode
        // rebuilds the settings at once, without waiting for a text edit.
        decimalPlacesRB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                decimalPlacesRBActionPerformed(evt);
            }
        });

        notationGroup.add(significantFiguresRB);
        org.openide.awt.Mnemonics.setLocalizedText(significantFiguresRB, org.openide.util.NbBundle.getMessage(DecimalFormatInfoCustomEditor.class, "DecimalFormatInfoCustomEditor.significantFiguresRB.text")); // NOI18N
        significantFiguresRB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                significantFiguresRBActionPerformed(evt);
            }
        });

        notationGroup.add(exponentialNotationRB);
        org.openide.awt.Mnemonics.setLocalizedText(exponentialNotationRB, org.openide.util.NbBundle.getMessage(DecimalFormatInfoCustomEditor.class, "DecimalFormatInfoCustomEditor.exponentialNotationRB.text")); // NOI18N
        exponentialNotationRB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exponentialNotationRBActionPerformed(evt);
            }
        });

        // Linking the label to the field lets the label's mnemonic move focus into the field.
        exponentialSignificantFiguresLbl.setLabelFor(exponentialSignificantFiguresFld);
        org.openide.awt.Mnemonics.setLocalizedText(exponentialSignificantFiguresLbl, org.openide.util.NbBundle.getMessage(DecimalFormatInfoCustomEditor.class, "DecimalFormatInfoCustomEditor.exponentialSignificantFiguresLbl.text")); // NOI18N

        notationGroup.add(unformattedRB);
        org.openide.awt.Mnemonics.setLocalizedText(unformattedRB, org.openide.util.NbBundle.getMessage(DecimalFormatInfoCustomEditor.class, "DecimalFormatInfoCustomEditor.unformattedRB.text")); // NOI18N
        unformattedRB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                unformattedRBActionPerformed(evt);
            }
        });

        sampleLbl.setLabelFor(sampleFld);
        org.openide.awt.Mnemonics.setLocalizedText(sampleLbl, org.openide.util.NbBundle.getMessage(DecimalFormatInfoCustomEditor.class, "DecimalFormatInfoCustomEditor.sampleLbl.text")); // NOI18N

        // The initial sample text is set here, before the constructor attaches listeners, so it
        // causes no update.
        sampleFld.setText(org.openide.util.NbBundle.getMessage(DecimalFormatInfoCustomEditor.class, "DecimalFormatInfoCustomEditor.sampleFld.text")); // NOI18N

        // A single space, rather than empty text, gives the label a text-line height in the sample
        // row before the first sample is shown.
        org.openide.awt.Mnemonics.setLocalizedText(sampleFormattedLbl, " "); // NOI18N

        // The horizontal layout puts the radio buttons in one column and their fields in a second,
        // growable column. The exponential label is indented 21 pixels under its button, and the
        // sample label, field and result share the bottom row.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(unformattedRB)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(sampleLbl)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(sampleFld, javax.swing.GroupLayout.DEFAULT_SIZE, 156, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(sampleFormattedLbl, javax.swing.GroupLayout.PREFERRED_SIZE, 193, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(21, 21, 21)
                                .addComponent(exponentialSignificantFiguresLbl, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addComponent(decimalPlacesRB, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(exponentialNotationRB, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(significantFiguresRB, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(decimalPlacesFld, javax.swing.GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE)
                            .addComponent(significantFiguresFld, javax.swing.GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE)
                            .addComponent(exponentialSignificantFiguresFld, javax.swing.GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE))))
                .addContainerGap())
        );
        // Vertically, each mode occupies its own row in the order decimal places, significant
        // figures, exponential (button and then label with field), unformatted and sample,
        // separated by 18-pixel gaps.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(decimalPlacesRB)
                    .addComponent(decimalPlacesFld, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(significantFiguresRB)
                    .addComponent(significantFiguresFld, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(exponentialNotationRB)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(exponentialSignificantFiguresLbl)
                    .addComponent(exponentialSignificantFiguresFld, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(unformattedRB)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(sampleLbl)
                    .addComponent(sampleFld, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(sampleFormattedLbl))
                .addContainerGap(23, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Updating first matters: refreshEnabledProperty enables the exponential field, and
     * requestFocusInWindow does not give focus to a disabled component.
     */
    private void exponentialNotationRBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exponentialNotationRBActionPerformed
        updateDecimalFormatInfo();
        exponentialSignificantFiguresFld.requestFocusInWindow();
    }//GEN-LAST:event_exponentialNotationRBActionPerformed

    /**
     * Unformatted mode has no text field, so there is nothing to focus after the update.
     */
    private void unformattedRBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_unformattedRBActionPerformed
        updateDecimalFormatInfo();
    }//GEN-LAST:event_unformattedRBActionPerformed

    /**
     * As with the other handlers, the update enables the field before the focus request.
     */
    private void decimalPlacesRBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_decimalPlacesRBActionPerformed
        updateDecimalFormatInfo();
        decimalPlacesFld.requestFocusInWindow();
    }//GEN-LAST:event_decimalPlacesRBActionPerformed

    /**
     * The update enables the significant-figures field first, so that the focus request that
     * follows can succeed.
     */
    private void significantFiguresRBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_significantFiguresRBActionPerformed
        updateDecimalFormatInfo();
        significantFiguresFld.requestFocusInWindow();
    }//GEN-LAST:event_significantFiguresRBActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTextField decimalPlacesFld;
    private javax.swing.JRadioButton decimalPlacesRB;
    private javax.swing.JRadioButton exponentialNotationRB;
    private javax.swing.JTextField exponentialSignificantFiguresFld;
    private javax.swing.JLabel exponentialSignificantFiguresLbl;
    /**
     * Holds the four mode radio buttons, whose selection decides which branch
     * updateDecimalFormatInfo takes.
     */
    private javax.swing.ButtonGroup notationGroup;
    private javax.swing.JTextField sampleFld;
    private javax.swing.JLabel sampleFormattedLbl;
    private javax.swing.JLabel sampleLbl;
    private javax.swing.JTextField significantFiguresFld;
    private javax.swing.JRadioButton significantFiguresRB;
    private javax.swing.JRadioButton unformattedRB;

    // End of variables declaration//GEN-END:variables

    private void refreshEnabledProperty() {
        // The exponential label and field are enabled together, and only in exponential mode. Each
        // of the two other fields is enabled only when its own button is selected, so with no
        // button selected every field is disabled.
        exponentialSignificantFiguresLbl.setEnabled(exponentialNotationRB.isSelected());
        exponentialSignificantFiguresFld.setEnabled(exponentialNotationRB.isSelected());
        decimalPlacesFld.setEnabled(decimalPlacesRB.isSelected());
        significantFiguresFld.setEnabled(significantFiguresRB.isSelected());
    }
}
