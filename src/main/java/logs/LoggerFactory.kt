/*
 * create wraps a component name in a ComponentLogger that holds only that name.
 */
package logs

class ComponentLogger(val component: String)

object LoggerFactory {
    @JvmStatic
    fun create(component: String) = ComponentLogger(component)
}
