package com.velbevik.types;

/** Periods of a trip day, by their server id (ZPERIODTYPE.ZIDMTRIP). */
public enum PeriodType {
    DAY(1),
    ACCOMMODATION(4);

    public final int idMtrip;

    PeriodType(int idMtrip) {
        this.idMtrip = idMtrip;
    }
}
