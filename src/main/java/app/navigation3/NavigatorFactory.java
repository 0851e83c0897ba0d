/*
 * Supplies navigators by passing each configuration straight to NavigatorBuilder.create and
 * returning whatever it builds.
 */
package app.navigation3;

import navigator.NavigationConfig;
import navigator.Navigator;

public class NavigatorFactory implements Navigator.Factory         {
	@Override
	public Navigator create(NavigationConfig config) {
		return NavigatorBuilder.create(config);
	}
}
