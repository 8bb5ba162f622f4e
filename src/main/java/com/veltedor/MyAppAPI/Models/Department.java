/*
 * Department holds a department's id, name, description and its list of contacts, parsed from
 * JSON; each contact goes through Contact's own parsing.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class Department implements JsonSerializableObject<Department>, JsonSerializableCollection<Department> {

    public int id;
    public String name;
    public String description;
    public List<Contact> contacts;

    public Department() {}

    public Department(JsonObject departmentObject) {
        deserialize(departmentObject);
    }

    public Department deserialize(JsonObject departmentObject) {

        // A null object leaves every field unchanged, including contacts.
        if (departmentObject == null) {
            return this;
        }

        JsonParseHelper helper = new JsonParseHelper(departmentObject);

        id = helper.getAsInt("Id");
        name = helper.getAsString("Name");
        description = helper.getAsString("Description");
        // deserializeCollection is an instance method, so a new empty Contact is created only to
        // call it on the "Contacts" array.
        contacts = new Contact().deserializeCollection(helper.getAsArray("Contacts"));

        return this;
    }

    public List<Department> deserializeCollection(JsonArray departmentsArray) {
        return JsonParseHelper.deserializeArray(departmentsArray, Department.class);
    }
}
