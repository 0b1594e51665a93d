package com.elrorio.inet.mft.management.server;

import java.util.Arrays;
import java.util.List;

public class ServerClassRegistry implements ClassPolicy {
    private static final List classList;

    public Limit2 getSessionLimit() {
        return new Limit2(2147483647L, 0L);
    }

    public Limit2 getServiceLimit() {
        return new Limit2(2147483647L, 0L);
    }

    public Limit2 getUserLimit() {
        return new Limit2(2147483647L, 0L);
    }

    public Class[] getLicensedEventTypes() {
        return (Class[])(Class[])classList.toArray(new Class[classList.size()]);
    }

    public boolean isLicenseValid() {
        return true;
    }

    public boolean getOptions() {
        return true;
    }

    public boolean isUiSelectionAllowed() {
        return true;
    }

    public boolean isEmailFileAllowed() {
        return true;
    }

    public boolean isListedClass(Class clazz) {
        return classList.contains(clazz);
    }

    public boolean isAllowed(Class clazz) {
        return secondaryClassList.contains(clazz);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }

    static Class cachedClassC;

    static Class cachedClassD;

    static Class cachedClassE;

    static Class cachedClassF;

    static Class cachedClassG;

    static Class cachedClassH;

    static Class cachedClassI;

    static Class cachedClassJ;

    static Class cachedClassK;

    static Class cachedClassL;

    static Class cachedClassM;

    static Class cachedClassN;

    static Class cachedClassO;

    static Class cachedClassP;

    static Class cachedClassQ;

    static Class cachedClassR;

    static Class cachedClassS;

    static Class cachedClassT;

    static Class cachedClassU;

    static Class cachedClassV;

    static Class cachedClassW;

    static Class cachedClassX;

    static Class cachedClassY;

    static Class cachedClassZ;

    static Class cachedClassUpperA;

    static Class cachedClassUpperB;

    static Class cachedClassUpperC;

    static Class cachedClassUpperD;

    static Class cachedClassUpperE;

    static Class cachedClassUpperF;

    static Class cachedClassUpperG;

    static Class cachedClassUpperH;

    static Class cachedClassUpperI;

    static Class cachedClassUpperJ;

    static Class cachedClassUpperK;

    static Class cachedClassUpperL;

    static Class cachedClassUpperM;

    private static char[] xorEncode(java.lang.String base) {
                char[] result = base.toCharArray();
                if(result.length==1) {
                    result[0] ^= 48;
                }
                return result;
            }

    private static String xorDecode(char[] keyArray) {
                for(int i = 0, length = keyArray.length; i < length; i++) {
                    char keyInt;
                    switch(i % 5) {
                        case 0:keyInt=118;
                            break;
                        case 1:keyInt=40;
                            break;
                        case 2:keyInt=18;
                            break;
                        case 3:keyInt=22;
                            break;
                        default:keyInt=48;
                    }
                    keyArray[i] ^= keyInt;
                }
                return new String(keyArray).intern();
            }

    static {
        classList = Arrays.asList(new Class[] {
                (cachedClassC == null) ? (cachedClassC = loadClass(xorDecode(xorEncode("")))) : cachedClassC,
                (cachedClassD == null) ? (cachedClassD = loadClass(xorDecode(xorEncode("")))) : cachedClassD,
                (cachedClassE == null) ? (cachedClassE = loadClass(xorDecode(xorEncode("")))) : cachedClassE,
                (cachedClassF == null) ? (cachedClassF = loadClass(xorDecode(xorEncode("")))) : cachedClassF,
                (cachedClassG == null) ? (cachedClassG = loadClass(xorDecode(xorEncode("")))) : cachedClassG,
                (cachedClassH == null) ? (cachedClassH = loadClass(xorDecode(xorEncode("")))) : cachedClassH,
                (cachedClassI == null) ? (cachedClassI = loadClass(xorDecode(xorEncode("")))) : cachedClassI,
                (cachedClassJ == null) ? (cachedClassJ = loadClass(xorDecode(xorEncode("")))) : cachedClassJ,
                (cachedClassK == null) ? (cachedClassK = loadClass(xorDecode(xorEncode("")))) : cachedClassK,
                (cachedClassL == null) ? (cachedClassL = loadClass(xorDecode(xorEncode("")))) : cachedClassL,
                (cachedClassM == null) ? (cachedClassM = loadClass(xorDecode(xorEncode("")))) : cachedClassM,
                (cachedClassN == null) ? (cachedClassN = loadClass(xorDecode(xorEncode("")))) : cachedClassN,
                (cachedClassO == null) ? (cachedClassO = loadClass(xorDecode(xorEncode("")))) : cachedClassO,
                (cachedClassP == null) ? (cachedClassP = loadClass(xorDecode(xorEncode("")))) : cachedClassP,
                (cachedClassQ == null) ? (cachedClassQ = loadClass(xorDecode(xorEncode("")))) : cachedClassQ,
                (cachedClassR == null) ? (cachedClassR = loadClass(xorDecode(xorEncode("")))) : cachedClassR,
                (cachedClassS == null) ? (cachedClassS = loadClass(xorDecode(xorEncode("")))) : cachedClassS,
                (cachedClassT == null) ? (cachedClassT = loadClass(xorDecode(xorEncode("")))) : cachedClassT,
                (cachedClassU == null) ? (cachedClassU = loadClass(xorDecode(xorEncode("")))) : cachedClassU,
                (cachedClassV == null) ? (cachedClassV = loadClass(xorDecode(xorEncode("")))) : cachedClassV,
                (cachedClassW == null) ? (cachedClassW = loadClass(xorDecode(xorEncode("")))) : cachedClassW,
                (cachedClassX == null) ? (cachedClassX = loadClass(xorDecode(xorEncode("")))) : cachedClassX,
                (cachedClassY == null) ? (cachedClassY = loadClass(xorDecode(xorEncode("")))) : cachedClassY,
                (cachedClassZ == null) ? (cachedClassZ = loadClass(xorDecode(xorEncode("")))) : cachedClassZ,
                (cachedClassUpperA == null) ? (cachedClassUpperA = loadClass(xorDecode(xorEncode("")))) : cachedClassUpperA,
                (cachedClassUpperB == null) ? (cachedClassUpperB = loadClass(xorDecode(xorEncode("")))) : cachedClassUpperB,
                (cachedClassUpperC == null) ? (cachedClassUpperC = loadClass(xorDecode(xorEncode("")))) : cachedClassUpperC,
                (cachedClassUpperD == null) ? (cachedClassUpperD = loadClass(xorDecode(xorEncode("")))) : cachedClassUpperD,
                (cachedClassUpperE == null) ? (cachedClassUpperE = loadClass(xorDecode(xorEncode("")))) : cachedClassUpperE,
                (cachedClassUpperF == null) ? (cachedClassUpperF = loadClass(xorDecode(xorEncode("")))) : cachedClassUpperF,
                (cachedClassUpperG == null) ? (cachedClassUpperG = loadClass(xorDecode(xorEncode("")))) : cachedClassUpperG,
                (cachedClassUpperH == null) ? (cachedClassUpperH = loadClass(xorDecode(xorEncode("")))) : cachedClassUpperH,
                (cachedClassUpperI == null) ? (cachedClassUpperI = loadClass(xorDecode(xorEncode("")))) : cachedClassUpperI,
                (cachedClassUpperJ == null) ? (cachedClassUpperJ = loadClass(xorDecode(xorEncode("")))) : cachedClassUpperJ,
                (cachedClassUpperK == null) ? (cachedClassUpperK = loadClass(xorDecode(xorEncode("")))) : cachedClassUpperK,
                (cachedClassUpperL == null) ? (cachedClassUpperL = loadClass(xorDecode(xorEncode("")))) : cachedClassUpperL,
        });
    }

    private static final List secondaryClassList = Arrays.asList(new Class[] {
        (cachedClassUpperM == null) ? (cachedClassUpperM = loadClass(xorDecode(xorEncode("")))) : cachedClassUpperM,
    });
}
