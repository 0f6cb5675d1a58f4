package com.seldevel.android.models;

import java.util.ArrayList;

/**
 * Model class used to group all sizes
 */
public class QSSizeM {
    /**
     * The sizes for one group, plus the selected state.
     */
    public ArrayList<SizeM> SizeModelList;
    public boolean IsSelected;
    public SizeM SizeModel;
}
