// Stand-in for the androidx.databinding runtime (not served): finds bindings through the app's mapper.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

public class DataBindingUtil {
    private static final DataBinderMapper sMapper = new DataBinderMapperImpl();
    private static final Map<View, ViewDataBinding> sBindings = new WeakHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root) {
        Object tag = root.getTag();
        // A tag that is not a String, or that the mapper does not know, gives null here; the
        // library throws IllegalArgumentException instead.
        return (T) bind(root, tag instanceof String ? sMapper.getLayoutId((String) tag) : 0);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        return (T) bind(attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : view, layoutId);
    }

    private static ViewDataBinding bind(View root, int layoutId) {
        ViewDataBinding binding = sBindings.get(root);
        if (binding == null && layoutId != 0) {
            binding = sMapper.getDataBinder(null, root, layoutId);
            if (binding != null) sBindings.put(root, binding);
        }
        return binding;
    }
}
