/*
 * Contract that builds an ActionHandler from an Action paired with a Field.
 */
package app.navigation.actions;

import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Field;

import app.vc.actions.ActionHandler;

public interface ActionHandlerFactoryInterface
{
    ActionHandler create(Action p0, Field p1);
}
