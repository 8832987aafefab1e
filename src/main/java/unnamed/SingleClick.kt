package unnamed

/** Marks a click handler meant to act once per tap. */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.EXPRESSION)
@Retention(AnnotationRetention.SOURCE)
annotation class SingleClick
