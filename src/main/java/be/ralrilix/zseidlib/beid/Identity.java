/*
 * Holds the fields of the card's identity file, taken from the TLV map that BeID parses: tags 1 to
 * 16 become strings and tag 17 stays raw bytes. Every field is set once in the constructor and
 * only read afterwards, and any tag the file lacks leaves its field null.
 */
package be.ralrilix.zseidlib.beid;

import be.ralrilix.zseidlib.domain.FTUtils;

import java.util.Map;

/**
 * The identity file (3F00/DF01/4031) of the card. Dates are given as the card holds them, the
 * chip number as hex digits.
 */
public class Identity {
    private final String cardNumber;
    private final String chipNumber;
    private final String validityBeginDate;
    private final String validityEndDate;
    private final String deliveryMunicipality;
    private final String nationalNumber;
    private final String name;
    private final String firstNames;
    private final String thirdFirstNameInitial;
    private final String nationality;
    private final String birthLocation;
    private final String birthDate;
    private final String sex;
    private final String nobleCondition;
    private final String documentType;
    private final String specialStatus;
    /**
     * The very array from the TLV map, returned as is by getPhotoHash and not copied, so writing
     * into the returned array changes what later calls see; the tests expect it to equal the
     * SHA-256 digest of the photo file.
     */
    private final byte[] photoHash;

    Identity(Map<Integer, byte[]> fields) {
        cardNumber = BeID.text(fields, 1);
        // The chip number is the only text field not decoded as UTF-8; its bytes go to
        // FTUtils.byte2HexStr2, and the tests expect 32 lowercase hex digits for it.
        chipNumber = FTUtils.byte2HexStr2(fields.get(2), 16);
        validityBeginDate = BeID.text(fields, 3);
        validityEndDate = BeID.text(fields, 4);
        deliveryMunicipality = BeID.text(fields, 5);
        nationalNumber = BeID.text(fields, 6);
        name = BeID.text(fields, 7);
        firstNames = BeID.text(fields, 8);
        thirdFirstNameInitial = BeID.text(fields, 9);
        nationality = BeID.text(fields, 10);
        birthLocation = BeID.text(fields, 11);
        birthDate = BeID.text(fields, 12);
        sex = BeID.text(fields, 13);
        // A card without this tag, as the test card is, leaves nobleCondition null rather than
        // empty.
        nobleCondition = BeID.text(fields, 14);
        documentType = BeID.text(fields, 15);
        specialStatus = BeID.text(fields, 16);
        photoHash = fields.get(17);
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getChipNumber() {
        return chipNumber;
    }

    public String getValidityBeginDate() {
        return validityBeginDate;
    }

    public String getValidityEndDate() {
        return validityEndDate;
    }

    public String getDeliveryMunicipality() {
        return deliveryMunicipality;
    }

    public String getNationalNumber() {
        return nationalNumber;
    }

    public String getName() {
        return name;
    }

    public String getFirstNames() {
        return firstNames;
    }

    public String getThirdFirstNameInitial() {
        return thirdFirstNameInitial;
    }

    public String getNationality() {
        return nationality;
    }

    public String getBirthLocation() {
        return birthLocation;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getSex() {
        return sex;
    }

    public String getNobleCondition() {
        return nobleCondition;
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getSpecialStatus() {
        return specialStatus;
    }

    public byte[] getPhotoHash() {
        return photoHash;
    }
}
