// Stand-in for the androidx.databinding runtime (not served): base class of the hand-written bindings.
package androidx.databinding;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ViewDataBinding {
    private final View mRoot;
    private LifecycleOwner mLifecycleOwner;
    private final Map<Observer, LiveData> mObserved = new LinkedHashMap<>();

    protected ViewDataBinding(View root) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        mLifecycleOwner = owner;
        for (Map.Entry<Observer, LiveData> e : mObserved.entrySet()) {
            e.getValue().removeObserver(e.getKey());
            if (owner != null) e.getValue().observe(owner, e.getKey());
        }
    }

    protected <T> void observe(LiveData<T> data, Observer<? super T> observer) {
        mObserved.put(observer, data);
        if (mLifecycleOwner != null) data.observe(mLifecycleOwner, observer);
    }
}
