/*
 * Form screen for adding a consenter: once a submit response has been handled it pops itself, and
 * before sending it normalizes the phone fields, but only when phone_number holds non-empty text.
 */
package app.screens;

import app.screens2.BaseScreen;
import app.ui.SdkUtils;

import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.api.UrlResponse;

public final class NewConsenterScreen extends BaseScreen {
	
	@Override
	public void onUrlResponse(UrlResponse resp) {
		super.onUrlResponse(resp, new BaseScreen.PostRefreshAction() {
				@Override
				public void execute() {
					activity.rootController.popScreen(true, false, null);
				}
			}
		);
	}

	@Override
	public RequestParams createRequestParams() {
		RequestParams params = super.createRequestParams();
		if (params.params.get("phone_number") != null &&
		  !((String) params.params.get("phone_number")).isEmpty()) {
			params = SdkUtils.normalizePhoneFieldsWithFlag(params, null, true);
		}
		return params;
	}
}
