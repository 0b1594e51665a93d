/*
 * Holds ten permission flags, each a plain boolean that starts false and has its own getter and
 * setter; nothing ties one flag to another.
 */
package com.elrorio.inet.listing;

/**
 * The permission flags of a machine-readable listing entry (the perm fact):
 * a append, c create, d delete, e enter, f rename, l list, m make directory,
 * p purge, r read, w write.
 */
public class Permissions {
    /**
     * Each field holds the flag for the letter in its name; a new Permissions grants nothing until
     * a setter turns a flag on.
     */
    private boolean flagA;
    private boolean flagC;
    private boolean flagD;
    private boolean flagE;
    private boolean flagF;
    private boolean flagL;
    private boolean flagM;
    private boolean flagP;
    private boolean flagR;
    private boolean flagW;

    /**
     * Getters only read their field; no flag implies another, so for example hasFlagD() stays
     * false even when flagP is true.
     */
    public boolean hasFlagA() {
        return flagA;
    }

    public void setFlagA(boolean value) {
        flagA = value;
    }

    public boolean hasFlagC() {
        return flagC;
    }

    public void setFlagC(boolean value) {
        flagC = value;
    }

    public boolean hasFlagD() {
        return flagD;
    }

    public void setFlagD(boolean value) {
        flagD = value;
    }

    public boolean hasFlagE() {
        return flagE;
    }

    public void setFlagE(boolean value) {
        flagE = value;
    }

    public boolean hasFlagF() {
        return flagF;
    }

    public void setFlagF(boolean value) {
        flagF = value;
    }

    public boolean hasFlagL() {
        return flagL;
    }

    public void setFlagL(boolean value) {
        flagL = value;
    }

    public boolean hasFlagM() {
        return flagM;
    }

    public void setFlagM(boolean value) {
        flagM = value;
    }

    public boolean hasFlagP() {
        return flagP;
    }

    public void setFlagP(boolean value) {
        flagP = value;
    }

    public boolean hasFlagR() {
        return flagR;
    }

    public void setFlagR(boolean value) {
        flagR = value;
    }

    public boolean hasFlagW() {
        return flagW;
    }

    /**
     * Setters neither check nor change any other flag, so any mix of the ten can be stored.
     */
    public void setFlagW(boolean value) {
        flagW = value;
    }
}
