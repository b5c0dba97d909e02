/*
 * A BaseScreen that passes URL responses to the base handler with an action popping this screen
 * off the stack, and whose request parameters go through SdkUtils.normalizePhoneFields before
 * being returned.
 */
package app.screens;

import app.screens2.BaseScreen;
import app.ui.SdkUtils;

import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.api.UrlResponse;

public final class RefreshScreen extends BaseScreen
{
	@Override
	public void onUrlResponse(UrlResponse response)
	{
		super.onUrlResponse(
			response, 
			new BaseScreen.PostRefreshAction() {
				@Override
				public void execute()
				{
					screenStackController.popScreen(true, false, null);
				}
			}
		);
	}
	
	@Override
	public RequestParams getRequestParams()
	{
		RequestParams params = super.getRequestParams();
		return SdkUtils.normalizePhoneFields(params, null);
	}
}
