// Stand-in for the host application's forms model: only what this module calls.
package com.chemaxon.ijc.form.api.renderers;

import java.util.Objects;

/**
 * Forms-model decimal number renderer: the text renderer's settings, digit grouping (default
 * off) and the number format.
 */
public class FloatRenderer extends TextRenderer {

    private boolean groupingUsed;
    private DecimalFormatInfo decimalFormatInfo = new DecimalFormatInfo();

    public boolean isGroupingUsed() {
        return groupingUsed;
    }

    public void setGroupingUsed(boolean groupingUsed) {
        this.groupingUsed = groupingUsed;
    }

    public DecimalFormatInfo getDecimalFormatInfo() {
        return decimalFormatInfo;
    }

    public void setDecimalFormatInfo(DecimalFormatInfo decimalFormatInfo) {
        this.decimalFormatInfo = decimalFormatInfo;
    }

    /**
     * How decimal numbers are written. Defaults: 4 significant figures, at most and at least 2
     * fraction digits, no exponential notation, no standard significant figures.
     */
    public static class DecimalFormatInfo {

        private int significantFigures = 4;
        private int fractionDigits = 2;
        private int minimumFractionDigits = 2;
        private boolean useExponentialNotation;
        private boolean useStandardSignificantFigures;

        public int getSignificantFigures() {
            return significantFigures;
        }

        public void setSignificantFigures(int significantFigures) {
            this.significantFigures = significantFigures;
        }

        public int getFractionDigits() {
            return fractionDigits;
        }

        public void setFractionDigits(int fractionDigits) {
            this.fractionDigits = fractionDigits;
        }

        public int getMinimumFractionDigits() {
            return minimumFractionDigits;
        }

        public void setMinimumFractionDigits(int minimumFractionDigits) {
            this.minimumFractionDigits = minimumFractionDigits;
        }

        public boolean isUseExponentialNotation() {
            return useExponentialNotation;
        }

        public void setUseExponentialNotation(boolean useExponentialNotation) {
            this.useExponentialNotation = useExponentialNotation;
        }

        public boolean isUseStandardSignificantFigures() {
            return useStandardSignificantFigures;
        }

        public void setUseStandardSignificantFigures(boolean useStandardSignificantFigures) {
            this.useStandardSignificantFigures = useStandardSignificantFigures;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            DecimalFormatInfo other = (DecimalFormatInfo) obj;
            return significantFigures == other.significantFigures
                    && fractionDigits == other.fractionDigits
                    && minimumFractionDigits == other.minimumFractionDigits
                    && useExponentialNotation == other.useExponentialNotation
                    && useStandardSignificantFigures == other.useStandardSignificantFigures;
        }

        @Override
        public int hashCode() {
            return Objects.hash(significantFigures, fractionDigits, minimumFractionDigits,
                    useExponentialNotation, useStandardSignificantFigures);
        }

        @Override
        public String toString() {
            return "DecimalFormatInfo[significantFigures=" + significantFigures
                    + ", fractionDigits=" + fractionDigits
                    + ", minimumFractionDigits=" + minimumFractionDigits
                    + ", useExponentialNotation=" + useExponentialNotation
                    + ", useStandardSignificantFigures=" + useStandardSignificantFigures + "]";
        }
    }
}
