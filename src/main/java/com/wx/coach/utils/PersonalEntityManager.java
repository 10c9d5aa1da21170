/*
 * Holds one shared PersonalEntity in a process-wide instance that getInstance creates lazily.
 */
package com.wx.coach.utils;

import com.wx.coach.entity.PersonalEntity;

public class PersonalEntityManager {
	
	private static PersonalEntityManager personalEntityManager;
	
	private PersonalEntity personalEntity;
	
	public static PersonalEntityManager getInstance(){
		if (personalEntityManager == null) {
			personalEntityManager = new PersonalEntityManager();
		}
		return personalEntityManager;
	}

	/**
	 * Returns null until getInstance or setPersonalEntityManager has set the instance.
	 */
	public static PersonalEntityManager getPersonalEntityManager() {
		return personalEntityManager;
	}

	public static void setPersonalEntityManager(
			PersonalEntityManager personalEntityManager) {
		// Replacing the instance drops the PersonalEntity held by the old one; passing null makes
		// the next getInstance create a fresh, empty one.
		PersonalEntityManager.personalEntityManager = personalEntityManager;
	}

	public PersonalEntity getPersonalEntity() {
		return personalEntity;
	}

	public void setPersonalEntity(PersonalEntity personalEntity) {
		this.personalEntity = personalEntity;
	}
}
