/*
 * ActionLayoutLoader implements this by parsing JSON from the filter config.
 */
package actionlayout

interface ActionLayoutProvider {
  fun loadConfig(): ActionLayoutConfig
}
