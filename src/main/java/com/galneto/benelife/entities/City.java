/*
 * A plain holder with no checks: id stays 0 and name stays null until they are set, so a city
 * given only its name keeps id 0.
 */
package com.galneto.benelife.entities;

/**
 * A city of the weather list ("id_name" entries of weather_citys), or the located city, which
 * carries only its name.
 */
public class City {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
