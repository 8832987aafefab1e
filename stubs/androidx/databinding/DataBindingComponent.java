// Stand-in for the androidx.databinding runtime (not served): the binding-adapter component.
package androidx.databinding;

public interface DataBindingComponent {
}
