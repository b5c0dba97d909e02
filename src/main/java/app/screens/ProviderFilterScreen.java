/*
 * Narrows and orders a provider list by the search text and by the filters chosen on a separate
 * filter screen. refreshList rebuilds the list from the screen's rows on every change: it drops
 * providers whose searchable term misses the search text, ranks the rest by how many selected
 * filters they match, and groups them by rank. Filters arrive either from preselected_filters_dict
 * in screen_data or through onAction. Each path stores them, mirrors them into the filter link's
 * action data, redraws a tappable summary and refreshes the list.
 */
package app.screens;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.data.TDFont;
import com.gardafen.members.sdk.views.FormFieldView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.screens2.BaseScreen;

import app.ui.ActionCallback;
import app.ui.FieldView;
import app.ui.FontStyles;
import app.ui.JsonConverter;
import app.ui.TypefaceSpan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.res.ColorIds;
import app.res.DimenIds;

public final class ProviderFilterScreen extends ProviderListScreen implements ActionCallback {
	/**
	 * Maps each filter key either to an ArrayList of accepted strings or to a single value, where
	 * the string Y marks a yes/no filter that is switched on.
	 */
	private HashMap selectedFilters = new HashMap();
	private EditText searchEditText;
	private Field filterField;
	private TextView filterSummaryView;
	/**
	 * Per-key wording from screen_data's filter_display_data (text, singular, plural), used only
	 * to phrase the summary.
	 */
	private JSONObject filterDisplayData = null;
	private TextView emptyView;

	/**
	 * Wraps one provider JSON object with a counter that refreshList bumps once for each selected
	 * filter the provider matches; sortProviders groups providers by this counter.
	 */
	private class RankedProvider {
		private int rank = 0;
		private JSONObject provider;
		RankedProvider(JSONObject provider) {
			this.provider = provider;
		}
		JSONObject getProvider() {
			return provider;
		}
		int getRank() {
			return rank;
		}
		boolean isRanked() {
			return rank > -1;
		}
		void bumpRank() {
			rank++;
		}
	}

	/**
	 * Sets the keyboard action to Done; it has no effect until onScreenSet has found the search
	 * field.
	 */
	public void configureSearchField() {
		if (searchEditText != null) {
			searchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
	}

	/**
	 * Returns a copy in which each provider whose filterable not_accepting_new_patients value is
	 * Boolean true is moved to the end, keeping their relative order; all other providers keep
	 * theirs.
	 */
	private ArrayList moveNotAcceptingLast(List providers) {
		final ArrayList list = new ArrayList(providers);

		for (Object entry : providers) {
			final RankedProvider pr = (RankedProvider) entry;
			final JSONObject p = pr.getProvider();
			Object value = getFilterableValue(p, "not_accepting_new_patients");
			if (value instanceof Boolean) {
				if ((Boolean) value) {
					list.remove(pr);
					list.add(pr);
				}
			}
		}
		return list;
	}
	/**
	 * Orders providers from highest to lowest rank. For example, ranks 2, 1, 2, 0 give maxRank 2:
	 * the rank-0 provider is removed, the two rank-2 providers come first in shuffled order, and
	 * the rank-1 provider follows. If no provider has a positive rank, no group is built and the
	 * result is empty.
	 */
	private ArrayList sortProviders(List providers) {
		final ArrayList list = new ArrayList();
		if (providers == null || providers.size() == 0) {
			return list;
		}
		int maxRank = 0;
		final List unranked = new ArrayList();
		for (int i = 0; i < providers.size(); i++) {
			if (((RankedProvider) providers.get(i)).isRanked() && ((RankedProvider) providers.get(i)).getRank() > 0) {
				if (((RankedProvider) providers.get(i)).getRank() > maxRank) {
					maxRank = ((RankedProvider) providers.get(i)).getRank();
				}
			} else {
				unranked.add((RankedProvider) providers.get(i));
			}
		}
		// When any provider has a positive rank, the rank-0 entries are removed from the caller's
		// own list, which is refreshList's inList.
		if (unranked.size() > 0 && maxRank > 0) {
			for (int j = 0; j < unranked.size(); j++) {
				providers.remove((RankedProvider) unranked.remove(j));
			}
		}
		final HashMap rankGroups = new HashMap();
		for (int rank = 1; rank <= maxRank; rank += 1) {
			final List rankList = new ArrayList();
			for (int i = 0; i < providers.size(); i++) {
				if (((RankedProvider) providers.get(i)).getRank() == rank) {
					rankList.add((RankedProvider) providers.get(i));
				}
			}
			if (rankList.size() > 0) {
				// Shuffling gives providers of equal rank a random order on each refresh, before
				// psychiatrists are moved to the end of their group.
				Collections.shuffle(rankList);
				final List pList = prioritizePsychiatrists(rankList);
				rankGroups.put(rank, pList);
			}
		}
		// Walks from the highest rank down; rank 0 never gets a group, so its step adds nothing.
		for (int j = maxRank; j >= 0; j -= 1) {
			final List rankList = (List) rankGroups.get(j);
			if (rankList != null && rankList.size() > 0) {
				list.addAll(rankList);
			}
		}
		return moveNotAcceptingLast((List) list);
	}
	/**
	 * Returns a copy without the providers whose not_accepting_new_patients value is Boolean true;
	 * providers that lack the value or hold a non-Boolean are kept.
	 */
	private ArrayList filterOutNotAccepting(List allRows) {
		final ArrayList statusFilteredRows = new ArrayList(allRows);
		for (Object entry : allRows) {
			final RankedProvider pr = (RankedProvider) entry;
			final JSONObject p = pr.getProvider();
			Object value = getFilterableValue(p, "not_accepting_new_patients");
			if (value instanceof Boolean) {
				if ((Boolean) value) {
					statusFilteredRows.remove(pr);
				}
			}
		}
		return statusFilteredRows;
	}
	private void refreshList() {
		// The full rows are read again on each call, so every search or filter change starts from
		// the unfiltered list rather than from the previous result.
		rawRows = getScreenRows();
		if (rawRows == null) {
			return;
		}
		// Load our doctors into an array so we can manipulate
		final List inList = new ArrayList();
		for (int i = 0; i < rawRows.length(); i++) {
			final JSONObject item = rawRows.optJSONObject(i);
			if (item != null) {
				inList.add(new RankedProvider(item));
			}
		}
		// first filter this list based on the search field (if there is text in it)
		ArrayList filteredRows = new ArrayList();
        if (searchEditText != null && !searchEditText.getText().toString().isEmpty() ) {
            // collect the doctors in inList whose searchable term does not match the search text
            for (int i = 0; i < inList.size(); i++) {
            	final RankedProvider p = ((RankedProvider) inList.get(i));
                Object value = getSearchableTerm(p.getProvider());
                // Matching is a case-insensitive substring test; a provider with no
                // searchable_term is never removed by the search.
                if (value != null
                        && !value.toString().toLowerCase().contains(searchEditText.getText().toString().toLowerCase())) {
                    filteredRows.add(((RankedProvider) inList.get(i)));
                }
            }
            // now remove those doctor from the inList array so we are left with only what matches the search field
            if (filteredRows.size() > 0) {
                for (Object entry : filteredRows) {
                    inList.remove(entry);
                }
            }
        }

        // Once any filter is selected, not-accepting providers are dropped entirely, whereas with
        // no filters they are only moved last by sortProviders.
        if (selectedFilters.size() > 0 && inList.size() > 0) {
        	final ArrayList statusFiltered = filterOutNotAccepting(inList);
        	inList.clear(); inList.addAll(statusFiltered);
            Set keys = selectedFilters.keySet();
            for (Object key : keys) {
            	final String keyKey = (String) key;
                Object value = selectedFilters.get(key);
                if (value == null) {
                    continue;
                }
                // A list-valued filter adds at most one rank per provider for this key. A string
                // field matches when it contains any listed value, ignoring case; an array field
                // matches when one of its elements equals a listed value, ignoring case. For
                // example, the values anxiety and depression against the string Anxiety and
                // depression still bump the rank only once.
                if (value instanceof ArrayList) {
                    ArrayList valueList = (ArrayList) value;
                    // we have an array so treat it as an in list
                    final List matched = new ArrayList();
                    for (Object valueListValue : valueList) {
                    	final String valueListVal = (String) valueListValue;
                    	for (int i = 0; i < inList.size(); i++) {
	                        final JSONObject p = ((RankedProvider) inList.get(i)).getProvider();
                    		Object filterValueObj = getFilterableValue(p, keyKey);
	                        if (filterValueObj != null) {
	                            if (filterValueObj instanceof String) {
	                                if (filterValueObj.toString().toLowerCase().contains(valueListVal.toLowerCase())) {
	                                	// matched is rebuilt for each key, so this check only
	                                	// prevents a second bump for the same key.
	                                	if (!matched.contains(p)) {
	                                		matched.add(p); ((RankedProvider) inList.get(i)).bumpRank();
	                                	}
	                                }
	                            } else if (filterValueObj instanceof JSONArray) {
	                                JSONArray filterValueObjArr = (JSONArray) filterValueObj;
	                                for (int j = 0; j < filterValueObjArr.length(); j++) {
	                                    Object filterValueObjArrObject = filterValueObjArr.opt(j);
	                                    if (filterValueObjArrObject != null && 
	                                    		filterValueObjArrObject.toString().equalsIgnoreCase(valueListVal)) {
	                                    	if (!matched.contains(p)) {
	                                    		matched.add(p); ((RankedProvider) inList.get(i)).bumpRank();
	                                    	}
	                                        break;
	                                    }
	                                }
	                            }
	                        }
                    	}
                    }
                } else if (value instanceof String && ((String) value).equals("Y")) {
                	// A Y filter bumps only providers whose field is Boolean true; all other
                	// providers keep their rank for this key.
                	for (int i = 0; i < inList.size(); i++) {
	                    Object filterValueObj = getFilterableValue(((RankedProvider) inList.get(i)).getProvider(), keyKey);
	                    if (filterValueObj != null) {
	                        if (filterValueObj instanceof Boolean) {
	                            if (((Boolean) filterValueObj)) {
	                                ((RankedProvider) inList.get(i)).bumpRank();
	                            }
	                        }
	                    }
                    }
                }
            }
        } else if (selectedFilters.size() == 0 && inList.size() > 0) {  // all matches..now check not accepting
        	// With no filters, every remaining provider gets rank 1, so sortProviders keeps them
        	// all in one shuffled group.
        	for (Object entry : inList) {
        		((RankedProvider) entry).bumpRank();
        	}
        }

        // Providers that matched no selected filter keep rank 0, so sortProviders drops them as
        // long as at least one provider matched.
        rawRows = new JSONArray(); final List sortedList = sortProviders(inList);
        // emptyView must exist before the first call; onScreenSet creates it before it reaches
        // either path that calls here.
        if (sortedList.size() == 0) {
        	emptyView.setVisibility(View.VISIBLE);
        } else {
			for (Object entry : sortedList) {
	            final RankedProvider provider = ((RankedProvider) entry);
	            rawRows.put(provider.getProvider());
			}
			emptyView.setVisibility(View.GONE);
        }
        // rawRows now holds only the sorted survivors, which rebuildRowData turns into rows before
        // the table refreshes.
        rebuildRowData();
		refresh();
	}
	/**
	 * Builds the summary as a bold localized prefix followed by lighter filter text, all tinted
	 * with the text colour. When no filter can be described, the view is cleared, prefix included.
	 */
	private void updateFilterSummary() {
		final SpannableStringBuilder sb = new SpannableStringBuilder();
		final String prefix = SdkCore.config.localize("Filters: ");
		sb.append(prefix);
		sb.setSpan(new TypefaceSpan(FontStyles.fieldBodyFont().inBold().getTypeface()), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		String filterSummaryText = "";
		List keys = new ArrayList(selectedFilters.keySet());
		// Sorting the keys keeps the summary order stable regardless of the HashMap's iteration
		// order.
		Collections.sort(keys);
		for (Object keyObject : keys) {
			String key = (String) keyObject;
			if (filterDisplayData != null && filterDisplayData.optJSONObject(key) != null) {
				Object values = selectedFilters.get(key);
				String text = filterDisplayData.optJSONObject(key).optString("text");
				String singular = filterDisplayData.optJSONObject(key).optString("singular");
				String plural = filterDisplayData.optJSONObject(key).optString("plural");
				// A key that has display data reads either as its text, for a Y filter, or as a
				// count followed by the singular or plural noun; for example, two values with the
				// plural languages give 2 languages.
				if (!text.isEmpty() && values instanceof String && values.equals("Y")) {
					if (!filterSummaryText.isEmpty()) {
						filterSummaryText += ", ";
					}
					filterSummaryText += text;
				} else if (!singular.isEmpty() && !plural.isEmpty()) {
					if (selectedFilters.get(key) != null && selectedFilters.get(key) instanceof ArrayList) {
						if (!filterSummaryText.isEmpty()) {
							filterSummaryText += ", ";
						}
						ArrayList list = (ArrayList) selectedFilters.get(key);
						filterSummaryText += list.size() + " ";
						if (list.size() == 1) {
							filterSummaryText += singular;
						} else {
							filterSummaryText += plural;
						}
					}
				}
			} else {
				// Just join up the contents of the array, we don't know what they are
				if (selectedFilters.get(key) != null && selectedFilters.get(key) instanceof ArrayList) {
	        		for (Object value : (ArrayList) selectedFilters.get(key)) {
						String valueString = (String) value;
						if (valueString == null) {
							continue;
						}
						if (!filterSummaryText.isEmpty()) {
							filterSummaryText += ", ";
						}
						filterSummaryText += valueString.toLowerCase();
	        		}
	        	}
			}
		}
		if (filterSummaryText.isEmpty()) {
			filterSummaryView.setText("");
		} else {
			sb.append(filterSummaryText);
			sb.setSpan(new TypefaceSpan(FontStyles.fieldBodyFont().inLight().getTypeface()), sb.length() - filterSummaryText.length(), 
				sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(new ForegroundColorSpan(getTextColor()), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			filterSummaryView.setText(sb);
		}
	}

	/**
	 * Returns a copy in which each provider whose is_psychiatrist value is Boolean true is moved
	 * to the end of the group, in their original relative order.
	 */
	private List prioritizePsychiatrists(List providers) {
		final ArrayList list = new ArrayList(providers);
		for (Object entry : providers) {
			final RankedProvider pr = (RankedProvider) entry;
			final JSONObject p = pr.getProvider();
			Object value = getFilterableValue(p, "is_psychiatrist");
			if (value instanceof Boolean) {
				if ((Boolean) value) {
					list.remove(pr);
					list.add(pr);
				}
			}
		}
		return list;
	}
	/**
	 * Reads cell_data.filterable_hash[key] from a provider and returns null when any level is
	 * missing, so callers only need to test the type of the result.
	 */
	private Object getFilterableValue(JSONObject p, String key) {
		if (p != null) {
			final JSONObject cell_data = p.optJSONObject("cell_data");
			if (cell_data != null) {
				final JSONObject filterable_hash = cell_data.optJSONObject("filterable_hash");
				if (filterable_hash != null) {
					Object value = filterable_hash.opt(key);
					if (value != null) {
						return value;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns cell_data.searchable_term, or null when the provider or either level is absent.
	 */
	private Object getSearchableTerm(JSONObject provider) {
		if (provider != null) {
			final JSONObject cell_data = provider.optJSONObject("cell_data");
			if (cell_data != null) {
				Object value = cell_data.opt("searchable_term");
				if (value != null) {
					return value;
				}
			}
		}
		return null;
	}

	/**
	 * Converts preselected_filters_dict into selectedFilters: JSON arrays become ArrayLists of
	 * strings and are dropped when empty, and any other value is stored as it is. The dict is then
	 * removed from screen_data so that a later onScreenSet does not apply it again. The action
	 * data and summary are updated as in onAction, and the list is refreshed.
	 */
	private void applyPreselectedFilters(JSONObject data) {
        if (data == null) {
            return;
        }
        final JSONObject preselectedDoctorDict = data.optJSONObject("preselected_filters_dict");
        final HashMap newSelectedFilters = new HashMap();
        final Iterator keys = preselectedDoctorDict.keys();
        while (keys.hasNext()) {
        	final String key = (String) keys.next();
        	try {
        		Object value = preselectedDoctorDict.get(key);
        		if (value instanceof JSONArray) {
        			final JSONArray jsonArr = (JSONArray) value;
        			if (jsonArr.length() > 0) {
        				final ArrayList arr = new ArrayList();
        				for (int i = 0; i < jsonArr.length(); i++) {
        					arr.add(jsonArr.getString(i));
        				}
        				newSelectedFilters.put(key, arr);
	        		}
        		} else {
	        		newSelectedFilters.put(key, value);
        		}
        	} catch (JSONException e) {
        		e.printStackTrace();
    		}
			keys.remove();
        }
        // clean our preselected_filters_dict
        data.remove("preselected_filters_dict");
		selectedFilters = newSelectedFilters;
        // Keeps the filter link's action data in step with selectedFilters; the summary is redrawn
        // only when that link exists.
        if (filterField != null && filterField.action != null) {
            if (!selectedFilters.isEmpty()) {
				try {
	                filterField.action.data = new JSONObject();
					filterField.action.data.put("selected_filters", JsonConverter.toJsonValue(selectedFilters));
				} catch (Exception e) {
				}
				
            } else {
                filterField.action.data = null;
            }
			updateFilterSummary();
        }
        refreshList();
    }

	/**
	 * Wires up the screen after the parent has set it: it finds the filter link and the search
	 * field, inserts the summary view, appends the hidden empty-state view, then either applies
	 * preselected filters or loads the list. filterDisplayData and emptyView are set before either
	 * path, because updateFilterSummary and refreshList both rely on them.
	 */
	@Override
	public void onScreenSet(Screen screen) {
		super.onScreenSet(screen);
        // A missing or non-FieldView entry under filter_providers_link leaves filterField null,
        // which turns off the action data and summary updates.
        final View filterProvidersLink = (View) valdaLor.get("filter_providers_link");
		if (filterProvidersLink != null && filterProvidersLink instanceof FieldView) {
			filterField = ((FieldView) filterProvidersLink).getField();
			if (filterField != null && filterField.action != null) {
				// Don't prepopulate the data
				filterField.action.data = null;
			}
		}
        final View searchField = (View) valdaLor.get("search_field");
        if(searchField != null && searchField instanceof FormFieldView) {
            searchEditText = ((FormFieldView) searchField).getEditText();
            if (searchEditText != null) {
            	// Every edit to the search text reruns refreshList on the full provider list.
            	searchEditText.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    public void afterTextChanged(Editable s) {
                        refreshList();
                    }
                });
            }
			configureSearchField();
        }
		filterSummaryView = new TextView(activity);
		final LinearLayout.LayoutParams filterSummaryLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		filterSummaryLP.leftMargin = filterSummaryLP.rightMargin = activity.getResources().getDimensionPixelSize(DimenIds.screenMargin);
		filterSummaryView.setLayoutParams(filterSummaryLP);
		TDFont.setFont(filterSummaryView, FontStyles.fieldBodyFont());
		filterSummaryView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (filterField != null && filterField.action != null) {
					// run the filter link's action to open the filter screen
					performAction(filterField.action, null);
				}
			}
		});
        // The search field gets margins scaled from the default font size, and the summary view is
        // placed right after it; without a search field, the summary becomes the container's first
        // child.
        int indexOfSearchField = -1;
        if (searchField != null) {
        	((ViewGroup.MarginLayoutParams) searchField.getLayoutParams()).topMargin = Math.round(SdkCore.defaultFontSize * 6.0F);
        	((ViewGroup.MarginLayoutParams) searchField.getLayoutParams()).bottomMargin = Math.round(SdkCore.defaultFontSize * 5.0F);
            indexOfSearchField = container.indexOfChild(searchField);
        }
		container.addView(filterSummaryView, (indexOfSearchField == -1 ? 0 : indexOfSearchField + 1));
		final Object data = screen.data.get("screen_data");
        if (data != null && data instanceof JSONObject) {
        	filterDisplayData = ((JSONObject) data).optJSONObject("filter_display_data");
        }
		this.emptyView = new TextView(activity);
		emptyView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams emptyViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		emptyViewLP.topMargin = Math.round(SdkCore.defaultFontSize * 75.0F);
		emptyView.setLayoutParams(emptyViewLP);
		emptyView.setTextColor(activity.getResources().getColor(ColorIds.secondaryText));
		TDFont.setFont(emptyView, FontStyles.fieldBodyFont());
		final String emptyText = SdkCore.config.localize("No available providers found.\nTry changing your search term or filters.");
		emptyView.setText(emptyText);
		emptyView.setVisibility(View.GONE);
		container.addView(emptyView);
		// Do we need to preselect some stuff
		if (data != null && data instanceof JSONObject && ((JSONObject) data).has("preselected_filters_dict")) {
			applyPreselectedFilters((JSONObject) data);
		} else {
        	refreshList();
        }
    }

    /**
     * Receives the filters chosen on the ConsultationBhNewProviderFilter screen and ignores
     * callbacks from any other screen. A null map is stored as an empty one. The filters are
     * copied into the filter link's action data as selected_filters, so the action carries them
     * the next time it runs; then the summary is redrawn and the list is rebuilt.
     */
    @Override
    public void onAction(BaseScreen currentScreen, HashMap selectedFilters) {
        if (currentScreen != null && currentScreen.screen.name.equals("ConsultationBhNewProviderFilter")) {
            this.selectedFilters = selectedFilters == null ? new HashMap() : selectedFilters;
            if (filterField != null && filterField.action != null) {
                if (selectedFilters != null && !selectedFilters.isEmpty()) {
					try {
		                filterField.action.data = new JSONObject();
						filterField.action.data.put("selected_filters", JsonConverter.toJsonValue(selectedFilters));
					} catch (Exception e) {
					}
                } else {
                    filterField.action.data = null;
                }
				updateFilterSummary();
            }
            refreshList();
        }
    }
}
