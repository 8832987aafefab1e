// Stand-in for the data-binding mapper generated for com.chad.library (not served): no layouts.
package com.chad.library;

public class DataBinderMapperImpl extends androidx.databinding.DataBinderMapper {
}
