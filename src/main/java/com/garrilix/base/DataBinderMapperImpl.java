/*
 * Data binding mapper for this module: it maps BR ids to property names, reports no layouts of its
 * own, and lists the mappers of five dependency modules, which resolve bindings for their own
 * layouts.
 */
package com.garrilix.base;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Never filled, so get returns 0 for any id and the tag checks below never throw.
     */
    private static final SparseIntArray TAGGED_LAYOUTS = new SparseIntArray(0);

    @Override
    public String convertBrIdToString(int localId) {
        // Ids outside 0 to 10 return null.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Each dependency mapper handles its own module's layouts and BR ids.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.chad.library.DataBinderMapperImpl());
        result.add(new com.example.library_mvvm.DataBinderMapperImpl());
        result.add(new com.garrilix.common.DataBinderMapperImpl());
        result.add(new me.hgj.jetpackmvvm.DataBinderMapperImpl());
        return result;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        // The tag map is empty, so every tag, like a null one, yields 0, which means no layout.
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
            int layoutId) {
        // checking tag
        if(TAGGED_LAYOUTS.get(layoutId) > 0) {
            if(view.getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
            int layoutId) {
        // A null or empty array returns null before views[0] is read.
        if(views == null || views.length == 0) {
            return null;
        }
        // checking tag
        if(TAGGED_LAYOUTS.get(layoutId) > 0) {
            if(views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
    private static class InnerBrLookup {
        /**
         * Keys 0 to 10 are BR ids; 0 is the _all id used to refresh every property.
         */
        static final SparseArray<String> sKeys = new SparseArray<String>(11);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "callback");
            sKeys.put(2, "click");
            sKeys.put(3, "controller");
            sKeys.put(4, "errorDes");
            sKeys.put(5, "errorDescription");
            sKeys.put(6, "isTransparent");
            sKeys.put(7, "mIsTransparent");
            sKeys.put(8, "resource");
            sKeys.put(9, "type");
            sKeys.put(10, "vm");
        }
    }

    private static class InnerLayoutIdLookup {
        /**
         * Empty, so getLayoutId finds no tag.
         */
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
    }
}
