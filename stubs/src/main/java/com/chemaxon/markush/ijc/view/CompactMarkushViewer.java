// Stand-in for the host application's Markush structure viewer: only what this module calls.
package com.chemaxon.markush.ijc.view;

import chemaxon.marvin.beans.MViewPane;
import chemaxon.struc.MolAtom;
import chemaxon.struc.Molecule;

import com.chemaxon.df.ui.util.SlowJChemInstancesProvider;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows a Markush structure: the structure itself, and beside it a list of its R-groups
 * (R1, R2, ...), taken from the R-group atoms of the structure.
 */
public class CompactMarkushViewer extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JScrollPane rgroupPane;
    private boolean structuresInTreeVisible = true;

    public CompactMarkushViewer(Molecule molecule) {
        super(new BorderLayout());
        MViewPane view = SlowJChemInstancesProvider.getMViewPaneProvider().getNew();
        view.setM(0, new Molecule[] {molecule});
        add(view, BorderLayout.CENTER);
        rgroupPane = new JScrollPane(new JList<String>(rgroupNames(molecule).toArray(new String[0])));
        add(rgroupPane, BorderLayout.WEST);
    }

    /** Shows or hides the list of R-groups beside the structure. */
    public void setStructuresInTreeVisible(boolean visible) {
        this.structuresInTreeVisible = visible;
        rgroupPane.setVisible(visible);
        revalidate();
    }

    public boolean isStructuresInTreeVisible() {
        return structuresInTreeVisible;
    }

    private static List<String> rgroupNames(Molecule molecule) {
        TreeSet<Integer> numbers = new TreeSet<Integer>();
        if (molecule != null) {
            for (MolAtom atom : molecule.getAtomArray()) {
                if (atom.getRgroup() > 0) {
                    numbers.add(atom.getRgroup());
                }
            }
        }
        List<String> names = new ArrayList<String>();
        for (Integer n : numbers) {
            names.add("R" + n);
        }
        return names;
    }
}
