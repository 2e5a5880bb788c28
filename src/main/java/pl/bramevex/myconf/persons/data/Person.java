/*
 * Holds one person's contact data, exposed only through getters. getFullName joins the given and
 * family names with a space. The three constructors cover the full record, a copy, and a name-only
 * person whose id is 0 and whose other fields are null.
 */
package pl.bramevex.myconf.persons.data;

/**
 * A person of the conference database: a speaker, a chair or an attendee.
 */
public class Person {
    private int id;
    private String name;
    private String familyName;
    private String img;
    private String email;
    private String phone;
    private String link;

    public Person(int id, String name, String familyName, String img, String email, String phone, String link) {
        this.id = id;
        this.name = name;
        this.familyName = familyName;
        this.img = img;
        this.email = email;
        this.phone = phone;
        this.link = link;
    }

    public Person(Person p) {
        // Copies every field, including img and link, which have no getters.
        this(p.id, p.name, p.familyName, p.img, p.email, p.phone, p.link);
    }

    public Person(String name, String familyName) {
        this(0, name, familyName, null, null, null, null);
    }

    public int getId() {
        return id;
    }

    public String getFullName() {
        // A null part prints as "null", e.g. given name "A" with a null family name gives "A
        // null".
        return name + " " + familyName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
