// Stand-in for the data-binding mapper generated for androidx.databinding.library.baseAdapters (not served): no layouts.
package androidx.databinding.library.baseAdapters;

public class DataBinderMapperImpl extends androidx.databinding.DataBinderMapper {
}
