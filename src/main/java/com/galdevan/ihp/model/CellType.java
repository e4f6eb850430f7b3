package com.galdevan.ihp.model;

/**
 * The kinds of rows a profile screen shows. GALLERY through FACEBOOK stay together and in this
 * order: the contact list adds that range by ordinal, as the own-profile list orders it.
 */
public enum CellType {
    PHOTO,
    RATING,
    GALLERY,
    BIO,
    CONTACTINFO,
    RATE,
    EXTRARATE,
    MEDIA,
    GETPAID,
    LINK,
    LINKEDIN,
    WWW,
    TWITTER,
    INSTAGRAM,
    FACEBOOK,
    INDUSTRY,
    CITY,
    PERMANENT,
    TIME,
    BREED,
    SIZE,
    ENERGY,
    AGE,
    TEMPERAMENT,
    ALLERGY,
    INTEREST
}
