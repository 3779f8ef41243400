/*
 * Lists six orderings: by name, size or date, each ascending or descending.
 */
package core;

public enum SortOrder {
    NAME_ASC, NAME_DESC, SIZE_ASC, SIZE_DESC, DATE_ASC, DATE_DESC
}
