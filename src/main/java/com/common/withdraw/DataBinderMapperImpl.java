/*
 * Maps this module's five dialog layouts to their binding classes. getLayoutId turns a root tag
 * such as "layout/dialog_withdraw_0" into a layout resource id through InnerLayoutIdLookup.
 * getDataBinder then turns that id into a small local number through TAGGED_LAYOUTS and switches
 * on it to build the binding. Both tables must list the same layouts; a layout missing from either
 * one yields 0 or null. Layouts from other modules go to the mappers returned by
 * collectDependencies.
 */
package com.common.withdraw;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.common.withdraw.databinding.DialogWithdrawBindPayBinding;
import com.common.withdraw.databinding.DialogWithdrawBinding;
import com.common.withdraw.databinding.DialogWithdrawSelectPayTypeCommonBinding;
import com.common.withdraw.databinding.DialogWithdrawSuccessNewBinding;
import com.common.withdraw.databinding.DialogWithdrawTipBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, and
     * getDataBinder reads 0 as "not one of these layouts".
     */
    private static final int LAYOUT_DIALOGWITHDRAW = 1;
    private static final int LAYOUT_DIALOGWITHDRAWBINDPAY = 2;
    private static final int LAYOUT_DIALOGWITHDRAWSELECTPAYTYPECOMMON = 3;
    private static final int LAYOUT_DIALOGWITHDRAWSUCCESSNEW = 4;
    private static final int LAYOUT_DIALOGWITHDRAWTIP = 5;

    private static final SparseIntArray TAGGED_LAYOUTS = new SparseIntArray(5);

    static {
        TAGGED_LAYOUTS.put(R.layout.dialog_withdraw, LAYOUT_DIALOGWITHDRAW);
        TAGGED_LAYOUTS.put(R.layout.dialog_withdraw_bind_pay, LAYOUT_DIALOGWITHDRAWBINDPAY);
        TAGGED_LAYOUTS.put(R.layout.dialog_withdraw_select_pay_type_common, LAYOUT_DIALOGWITHDRAWSELECTPAYTYPECOMMON);
        TAGGED_LAYOUTS.put(R.layout.dialog_withdraw_success_new, LAYOUT_DIALOGWITHDRAWSUCCESSNEW);
        TAGGED_LAYOUTS.put(R.layout.dialog_withdraw_tip, LAYOUT_DIALOGWITHDRAWTIP);
    }

    @Override
    public String convertBrIdToString(int localId) {
        // No variables of its own, so "_all" is the only BR name.
        return localId == 0 ? "_all" : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The merged mapper adds this dependency in turn, which brings the base adapter mapper
        // into the chain.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag returns 0, the same as a tag that is not in the map.
        if (tag == null) {
            return 0;
        }
        // For example, "layout/dialog_withdraw_tip_0" gives R.layout.dialog_withdraw_tip, while
        // any other tag finds no key and gives 0.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
            int layoutId) {
        // Trace: R.layout.dialog_withdraw_tip maps to 5, which builds a DialogWithdrawTipBinding.
        // An id from another module maps to the default 0, which skips straight to null.
        int localizedLayoutId = TAGGED_LAYOUTS.get(layoutId);
        if (localizedLayoutId > 0) {
            // checking tag
            if (view.getTag() == null) {
                // The tag check runs only for this module's layouts, so a matching root without a
                // binding tag fails here before any binding is built.
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_DIALOGWITHDRAW:
                    return new DialogWithdrawBinding(view);
                case LAYOUT_DIALOGWITHDRAWBINDPAY:
                    return new DialogWithdrawBindPayBinding(view);
                case LAYOUT_DIALOGWITHDRAWSELECTPAYTYPECOMMON:
                    return new DialogWithdrawSelectPayTypeCommonBinding(view);
                case LAYOUT_DIALOGWITHDRAWSUCCESSNEW:
                    return new DialogWithdrawSuccessNewBinding(view);
                case LAYOUT_DIALOGWITHDRAWTIP:
                    return new DialogWithdrawTipBinding(view);
            }
        }
        // Null lets a merged mapper go on to the next mapper for the same layout id.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
            int layoutId) {
        // No merge layouts, so nothing binds several roots.
        return null;
    }

    /**
     * The map lives in a nested holder class, so it is built only when getLayoutId first reads
     * sKeys, following JVM class initialization.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

        static {
            sKeys.put("layout/dialog_withdraw_0", R.layout.dialog_withdraw);
            sKeys.put("layout/dialog_withdraw_bind_pay_0", R.layout.dialog_withdraw_bind_pay);
            sKeys.put("layout/dialog_withdraw_select_pay_type_common_0", R.layout.dialog_withdraw_select_pay_type_common);
            sKeys.put("layout/dialog_withdraw_success_new_0", R.layout.dialog_withdraw_success_new);
            sKeys.put("layout/dialog_withdraw_tip_0", R.layout.dialog_withdraw_tip);
        }
    }
}
