package com.lorvirel.playerprp;

import java.util.List;

/**
 * Source of a list of items and their indices.
 */
public interface ItemSource {

	public int getItemCount();
	public int getPageCount(); 
	public List getItems();
	public List getAllItems();
	public boolean moveToFirstPage();
	public boolean selectFirstPage();
}
