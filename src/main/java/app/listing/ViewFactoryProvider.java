/*
 * Returns a role-based validator when user-role access restriction is enabled in the config, and
 * an allowed-value validator otherwise.
 */
package app.listing;

import app.adapter.Validator;

import app.config2.AppConfig;

import app.validation.AllowedValueValidator;
import app.validation.UserRoleValidator;

public class ViewFactoryProvider {

    public static Validator create() {
        return AppConfig.isAccessRestrictionUserRolesEnabled() ? new UserRoleValidator() : new AllowedValueValidator();
    }
}
