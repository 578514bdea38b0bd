/*
 * Maps element symbols to fixed numbers from a table filled once, when the class is initialised.
 * getValue matches the symbol exactly and case-sensitively, with no fallback for symbols outside
 * the table.
 */
package com.welvitix.workspace.md.analysis;

import java.util.HashMap;
import java.util.Map;

public class NSL {
    
    /**
     * An unknown or null key makes DATA.get return null, and unboxing that to double throws
     * NullPointerException; for example, "Fe" resolves but "fe" or "FE" throws.
     */
    public static double getValue(String atom) {
        return DATA.get(atom);
    }
    
    /**
     * Declared before the static block, so the map already exists when the block fills it; being
     * private with no mutator exposed, it gains no entries after initialisation.
     */
    private static final Map<String, Double> DATA = new HashMap<>();
    
    static {
        // Some values are negative, as for H, Li, Ti, V and Mn, so a result below zero cannot mark
        // a missing entry.
        DATA.put("H", -0.3739);
        DATA.put("He", 0.326);
        DATA.put("Li", -0.19);
        DATA.put("Be", 0.779);
        DATA.put("B", 0.53);
        DATA.put("C", 0.6646);
        DATA.put("N", 0.936);
        DATA.put("O", 0.5803);
        DATA.put("F", 0.5654);
        DATA.put("Ne", 0.4566);
        DATA.put("Na", 0.363);
        DATA.put("Mg", 0.5375);
        DATA.put("Al", 0.3449);
        DATA.put("Si", 0.41491);
        DATA.put("P", 0.513);
        DATA.put("S", 0.2847);
        DATA.put("Cl", 0.9577);
        DATA.put("Ar", 0.1909);
        DATA.put("K", 0.367);
        DATA.put("Ca", 0.47);
        DATA.put("Sc", 1.229);
        DATA.put("Ti", -0.3438);
        DATA.put("V", -0.03824);
        DATA.put("Cr", 0.3635);
        DATA.put("Mn", -0.373);
        DATA.put("Fe", 0.945);
        DATA.put("Co", 0.249);
        DATA.put("Ni", 1.03);
        DATA.put("Cu", 0.7718);
        DATA.put("Zn", 0.568);
        DATA.put("Ga", 0.7288);
        DATA.put("Ge", 0.8185);
        DATA.put("As", 0.658);
        DATA.put("Se", 0.797);
        DATA.put("Br", 0.6795);
        DATA.put("Kr", 0.781);
        DATA.put("Rb", 0.709);
        DATA.put("Sr", 0.702);
        DATA.put("Y", 0.775);
        DATA.put("Zr", 0.718);
        DATA.put("Nb", 0.7054);
        DATA.put("Mo", 0.6715);
        DATA.put("Tc", 0.68);
        DATA.put("Ru", 0.703);
        DATA.put("Rh", 0.588);
        DATA.put("Pd", 0.591);
        DATA.put("Ag", 0.5922);
        DATA.put("Cd", 0.487);
        DATA.put("In", 0.4065);
        DATA.put("Sn", 0.6225);
        DATA.put("Sb", 0.557);
        DATA.put("Te", 0.58);
        DATA.put("I", 0.528);
        DATA.put("Xe", 0.492);
        DATA.put("Cs", 0.542);
        DATA.put("Ba", 0.507);
        DATA.put("La", 0.824);
        DATA.put("Ce", 0.484);
        DATA.put("Pr", 0.458);
        DATA.put("Nd", 0.769);
        DATA.put("Pm", 1.26);
        DATA.put("Sm", 0.08);
        DATA.put("Eu", 0.722);
        DATA.put("Gd", 0.65);
        DATA.put("Tb", 0.738);
        DATA.put("Dy", 1.69);
        DATA.put("Ho", 0.801);
        DATA.put("Er", 0.779);
        DATA.put("Tm", 0.707);
        DATA.put("Yb", 1.243);
        DATA.put("Lu", 0.721);
        DATA.put("Hf", 0.777);
        DATA.put("Ta", 0.691);
        DATA.put("W", 0.488);
        DATA.put("Re", 0.92);
        DATA.put("Os", 1.07);
        DATA.put("Ir", 1.06);
        DATA.put("Pt", 0.96);
        DATA.put("Au", 0.763);
        DATA.put("Hg", 1.2692);
        DATA.put("Tl", 0.8776);
        DATA.put("Pb", 0.9405);
        DATA.put("Bi", 0.8532);
        DATA.put("Ra", 1.0);
        DATA.put("Th", 1.031);
        DATA.put("Pa", 0.91);
        DATA.put("U", 0.8417);
        DATA.put("Np", 1.055);
        DATA.put("Pu", 0.77);
        DATA.put("Am", 0.83);
        DATA.put("Cm", 0.95);
        // "HO" and "OH" repeat the values stored for "H" and "O"; each is a separate literal, so
        // editing one of a pair does not update the other.
        DATA.put("HO", -0.3739);
        DATA.put("OH", 0.5803);
    }
}
