/*
 * Maps two fragment layouts between their root tags and their bindings, using string and id
 * comparisons instead of lookup tables.
 */
package com.garrilix.feed;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garrilix.feed.databinding.FragmentChatGroupBinding;
import com.garrilix.feed.databinding.FragmentFeedHomeBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public int getLayoutId(String tag) {
        // Comparing the constant to tag makes a null tag return 0 instead of throwing.
        if ("layout/fragment_feed_home_0".equals(tag)) {
            return R.layout.fragment_feed_home;
        }
        return "layout/fragment_chat_group_0".equals(tag) ? R.layout.fragment_chat_group : 0;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Unlike the withdraw mapper, this checks no view tag. Any other id gives null, so a
        // merged mapper can try the next mapper.
        if (layoutId == R.layout.fragment_feed_home) {
            return new FragmentFeedHomeBinding(view);
        }
        return layoutId == R.layout.fragment_chat_group ? new FragmentChatGroupBinding(view) : null;
    }
}
