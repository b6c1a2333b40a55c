/*
 * Holds the three text fields of the card's address file, each decoded by BeID.text from tags 1 to
 * 3 of the parsed TLV map; a tag the file lacks leaves its field null.
 */
package be.ralrilix.zseidlib.beid;

import java.util.Map;

/**
 * The address file (3F00/DF01/4033) of the card.
 */
public class Address {
    private final String streetAndNumber;
    private final String zipCode;
    private final String municipality;

    Address(Map<Integer, byte[]> fields) {
        streetAndNumber = BeID.text(fields, 1);
        zipCode = BeID.text(fields, 2);
        municipality = BeID.text(fields, 3);
    }

    public String getStreetAndNumber() {
        return streetAndNumber;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getMunicipality() {
        return municipality;
    }
}
