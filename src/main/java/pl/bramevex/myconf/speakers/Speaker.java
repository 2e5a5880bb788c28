/*
 * Represents a person who appears in the programme. It adds a set of role labels to the inherited
 * contact data, and provides three comparators that order or search speaker lists by full name,
 * family name or numeric id. Roles are held in a HashSet, so adding the same label twice keeps
 * only one copy.
 */
package pl.bramevex.myconf.speakers;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;

import pl.bramevex.myconf.persons.data.Person;

public class Speaker extends Person {
    private HashSet<String> roles;

    public Speaker(int id, String name, String familyname, String img, String email, String phone, String link) {
        super(id, name, familyname, img, email, phone, link);
        roles = new HashSet<String>();
    }

    public Speaker(Speaker s) {
        super(s);
        // Builds a new set from the other speaker's roles, so later addRole calls on either object
        // do not affect the other.
        roles = new HashSet<String>(s.roles);
    }

    public void addRole(String rolein) {
        roles.add(rolein);
    }

    /**
     * Returns the set itself, not a copy, so changes made by the caller show up in this speaker.
     */
    public HashSet<String> getRoles() {
        return roles;
    }

    public static class NameComparator implements Comparator {


        private Collator collator = Collator.getInstance(Locale.getDefault());

        public int compare(Object o, Object o1) {
            return compareNames((Speaker)o, (Speaker)o1);
        }

        public int compareNames(Speaker o1, Speaker o2) {
            if (o1==null||o1.getFullName()==null)
                return -1;
            if (o2==null||o2.getFullName()==null)
                return -1;

            // Both names are lower-cased before collation, so "Anna Nowak" and "anna nowak"
            // compare as 0.
            return collator.compare(o1.getFullName().toLowerCase(), o2.getFullName().toLowerCase());
        }
    }

    public static class FamilyNameComparator implements Comparator {

        private Collator collator = Collator.getInstance(Locale.getDefault());

        public int compare(Object o, Object o1) {
            return compareFamilyNames((Speaker)o, (Speaker)o1);
        }

        public int compareFamilyNames(Speaker o1, Speaker o2) {
            return collator.compare(o1.getFamilyName(), o2.getFamilyName());
        }
    }

    public static class IdComparator implements Comparator {

        public int compare(Object o, Object o1) {
            return compareIds((Speaker)o, (Speaker)o1);
        }

        /**
         * Compares the ids directly rather than subtracting them, so ids far apart cannot overflow
         * into a wrong sign.
         */
        public int compareIds(Speaker speaker1, Speaker speaker2) {
            int i1 = speaker1.getId();
            int i2 = speaker2.getId();

            if (i1 != i2) {
                if (i1 < i2) {
                    return -1;
                } else {
                    return 1;
                }
            } else {
                return 0;
            }
        }
    }
}
