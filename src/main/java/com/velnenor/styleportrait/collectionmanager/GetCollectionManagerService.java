/*
 * Declares a single-method provider through which callers obtain the collection manager service.
 */
package com.velnenor.styleportrait.collectionmanager;

import com.velnenor.styleportrait.collectionmanager.service.ICollectionManagerService;

/**
 * The interface of getting ICollectionManagerService.
 */
public interface GetCollectionManagerService {
    ICollectionManagerService get();
}
