package com.zalvidor.psx.capture.data;

/**
 * Defines methods for extended comparison of object states to be used for view content
 *
 * @param <T> type of the object
 */
public interface ViewComparable<T> {

  /**
   * Compare if this object represent the same entity as another object
   *
   * @param other second object to compare
   * @return true if objects represent the same entry, false otherwise
   */
  boolean isTheSame(T other);

  /**
   * Compare contents of two objects. It may refer to {@link #isTheSame(Object)} as a preliminary
   * check before actual content comparison
   *
   * @param other second object to compare
   * @return true if objects are algorithmically same, false otherwise
   */
  boolean isContentsTheSame(T other);

}
