/*
 * Declares twelve constants; their declared order fixes each constant's ordinal().
 */
package com.welvitix.workspace.md.analysis;

public enum Method {
    PAR_RIN, VSC, MSD, DD, RG, XIN, NIN, RCF_RSD, SFF, VCF_VSD, VOR, PHYS_PROP   
    
}
