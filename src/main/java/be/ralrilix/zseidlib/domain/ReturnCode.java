/*
 * Lists outcome codes for library operations; no member carries a value or behaviour beyond its
 * name and ordinal.
 */
package be.ralrilix.zseidlib.domain;

public enum ReturnCode {
    /**
     * OK and NOK take ordinals 0 and 1, so inserting members ahead of them shifts every ordinal.
     */
    OK,
    NOK,

    UsbNotSupported,
    BlueToothNotEnabled,
    BlueToothNotSupported,
    OEMNotSupported,

    BlueToothNotPresent,
    InvalidBtDevice,
    BtSocketError,

    ReaderNotPresent,
    CardNotPresent,
    CardNotSupported,
    CardReadError,
    ReaderNotSupported,
    FunctionNotSupported,
    CardError,
    ManufacturerNameNotSupported,
    ReaderModelNotSupported,
    ReaderNameNotSupported,
    NoReader,
    ReadError,
    ParseError,
    ConvertError,

    WrongPinType,
    PinTooShort,
    PinTooLong,
    PinBlocked,
    PinCancelled,
    PinIncorrect,
    PinAttemptsLef1,
    PinAttemptsLef2,
    PinAttemptsLef3,

    DigestAlgoUnsupported,
    DigestLength,
    Unsupported,
	PinTimeOut,
	PinLength,
    TransmitError,
}
