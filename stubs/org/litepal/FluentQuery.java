package org.litepal;

import java.util.List;

/**
 * Stand-in for LitePal's chained query (org.litepal.FluentQuery): where conditions (bound as
 * parameters) and an order, then the first matching row.
 */
public class FluentQuery {

    private final String[] mConditions;
    private String mOrderBy;

    FluentQuery(String[] conditions) {
        mConditions = conditions;
    }

    public FluentQuery order(String column) {
        mOrderBy = column;
        return this;
    }

    /** The first matching row, or null. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = LitePal.query(modelClass, mConditions, mOrderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }
}
