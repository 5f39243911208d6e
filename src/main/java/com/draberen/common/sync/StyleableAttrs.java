/*
 * Holds four arrays of attribute ids and two int constants, all fixed at class load. If an array
 * is passed to obtainStyledAttributes, each attribute's position in it becomes its index in the
 * returned TypedArray, so reordering an array changes which value each index reads.
 */
package com.draberen.common.sync;

public final class StyleableAttrs {
    public static final int[] attrsFirst;
    public static final int[] attrsFourth;
    public static final int[] attrsSecond;
    public static final int[] attrsThird;
    public static final int twoValue;
    public static final int zeroValue;


    static {
        twoValue = 2;
        zeroValue = 0;
        attrsFirst = new int[]{R.attr.centerSplitLine, R.attr.centerLabel, R.attr.labelText};
        attrsSecond = new int[]{R.attr.centerSplitLine, R.attr.centerLabel, R.attr.smartisan_switchTwoStates, R.attr.smartisan_enableColor, R.attr.smartisan_disableColor};
        attrsThird = new int[]{R.attr.centerSplitLine, R.attr.smartisan_switchTwoStates, R.attr.smartisan_enableColor, R.attr.smartisan_disableColor, R.attr.smartisan_switchEnable, R.attr.leftSubTitle, R.attr.leftSubSummary};
        attrsFourth = new int[]{R.attr.leftTitle, R.attr.rightButton, R.attr.showLeftButton, R.attr.showRightButton, R.attr.showVerticaledLineButton};
    }
}
