package com.velnenor.styleportrait.collectionmanager.provider;

/**
 * Interface intended to be implemented by column metadata enumerations
 */
public interface ColumnMetadata {
    /**
     * Returns the name of the column
     * @return name of the column
     */
    public String getName();

    /**
     * Returns the column type e.g "integer"
     * @return String with the column type
     */
    public String getType();

    /**
     * Returns the index of the column.
     * @return the index of the column.
     */
    public int getIndex();
}
