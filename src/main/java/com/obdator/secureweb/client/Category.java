/*
 * Holds one content category with its index, description, blocked flag and confidence threshold.
 */
package com.obdator.secureweb.client;

public class Category {
	private Integer m_index = -1;
	private String m_description = null;
	private Boolean m_blocked = false;
	private Integer m_confidence = 0;

	protected Category(Integer index, String description, Boolean blocked, Integer confidence) {
		m_index = index;
		m_description = description;
		m_blocked = blocked;
		m_confidence = confidence;
	}
	
	public Boolean getBlocked() {
		return m_blocked;
	}
	
	public int getConfidence() {
		return m_confidence;
	}
	
	public String getDescription() {
		return m_description;
	}
	
	public int getIndex() {
		return m_index;
	}
	
	/**
	 * Blocks only when the category is flagged and the given confidence does not exceed the stored
	 * one. With stored 70, an input of 50 or 70 blocks but 80 does not.
	 */
	public boolean isBlocked(int confidence) {
		boolean blocked = getBlocked().booleanValue();
		if(blocked && (confidence <= getConfidence())) {	
			return true;
		} else {
			return false;
		}
	}
}
