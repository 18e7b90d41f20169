package com.galtatra.GaltaTraConsumer.utils;

import com.galtatra.GaltaTraConsumer.models.dbmodel.CTORModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.DiscussionModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.DiscussionProductModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters a list in memory by a search text and reports the result to a SearchListener. The
 * search runs synchronously inside initSearch.
 */
public class SearchManager {

    /**
     * What the list holds. CHAT: DiscussionModel objects with their product and CTOR list.
     */
    public enum SearchableEnum {
        CHAT
    }

    /**
     * Exactly one of these is called per initSearch.
     */
    public interface SearchListener {
        void onSearchSuccess(List<Object> searchedList);

        void onSearchFail();

        void onSearchStringEmpty();
    }

    private final List<?> list;
    private final String searchText;
    private final SearchableEnum searchableEnum;
    private SearchListener searchListener;

    public SearchManager(List<?> list, String searchText, SearchableEnum searchableEnum) {
        this.list = list;
        this.searchText = searchText;
        this.searchableEnum = searchableEnum;
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * A null, empty or whitespace-only text reports onSearchStringEmpty. Otherwise the text,
     * trimmed, is matched ignoring case and the matches keep their list order: onSearchSuccess
     * when there is at least one, onSearchFail when there is none. Does nothing without a
     * listener.
     */
    public void initSearch() {
        if (searchListener == null) {
            return;
        }
        if (searchText == null || searchText.trim().isEmpty()) {
            searchListener.onSearchStringEmpty();
            return;
        }
        String query = searchText.trim();
        List<Object> searchedList = new ArrayList<>();
        if (list != null && searchableEnum == SearchableEnum.CHAT) {
            for (Object item : list) {
                if (item instanceof DiscussionModel && isChatMatch((DiscussionModel) item, query)) {
                    searchedList.add(item);
                }
            }
        }
        if (searchedList.isEmpty()) {
            searchListener.onSearchFail();
        } else {
            searchListener.onSearchSuccess(searchedList);
        }
    }

    /**
     * A discussion matches on its product name, its topic or the shop name of any of its
     * retailers.
     */
    private static boolean isChatMatch(DiscussionModel discussionModel, String query) {
        DiscussionProductModel productModel = discussionModel.getDiscussionProductModel();
        if (productModel != null && containsIgnoreCase(productModel.getProductName(), query)) {
            return true;
        }
        if (containsIgnoreCase(discussionModel.getDiscussionText(), query)) {
            return true;
        }
        List<CTORModel> ctorModelList = discussionModel.getCtorModelList();
        if (ctorModelList != null) {
            for (CTORModel ctorModel : ctorModelList) {
                if (ctorModel != null && containsIgnoreCase(ctorModel.getRetailerShopName(), query)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Case-insensitive contains that does not depend on the default locale. A null text never
     * matches.
     */
    private static boolean containsIgnoreCase(String text, String query) {
        if (text == null) {
            return false;
        }
        int last = text.length() - query.length();
        for (int start = 0; start <= last; start++) {
            if (text.regionMatches(true, start, query, 0, query.length())) {
                return true;
            }
        }
        return false;
    }
}
