/*
 * Merges data-binding mappers so that binding lookups also reach the generated mapper from the
 * base-adapters library.
 */
package com.cyvetec.reader;

import java.util.ArrayList;

public class DataBinderMapperImpl extends android.databinding.MergedDataBinderMapper {

  static {
    new android.util.SparseIntArray(0);
  }
  
  @Override
  public java.util.List<android.databinding.DataBinderMapper> collectDependencies() {
    // Sized for the single dependency it returns.
    ArrayList<android.databinding.DataBinderMapper> result = new ArrayList<android.databinding.DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
