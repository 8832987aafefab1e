/*
 * Registers three module mappers in one merged mapper, so a layout from any of those modules finds
 * its binding.
 */
package androidx.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.garrilix.base.DataBinderMapperImpl());
        addMapper(new com.garrilix.feed.DataBinderMapperImpl());
        addMapper(new com.common.withdraw.DataBinderMapperImpl());
    }
}
