/*
 * Names the binder kinds that BinderFactory can build.
 */
package app.binder

enum class BinderType {
  JOB_RESULT, VIDEO;

  companion object
}
