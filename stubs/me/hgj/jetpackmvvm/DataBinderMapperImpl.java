// Stand-in for the data-binding mapper generated for me.hgj.jetpackmvvm (not served): no layouts.
package me.hgj.jetpackmvvm;

public class DataBinderMapperImpl extends androidx.databinding.DataBinderMapper {
}
