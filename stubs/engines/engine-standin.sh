#!/bin/sh
# Stand-in for the outside computational engine programs (MO-G, MOPAC, Mechanics, GAMESS, ...).
# It is NOT any of those programs. Each plug-in folder of install/Plugins names this script as its
# command in plugin.xml; the plug-in code starts it in the experiment's work folder the way it
# starts the real engine:
#
#     engine-standin.sh <engine name> <settings file> <main input> <processes>
#
# What it does, plainly:
#   - echoes the settings ("key = value" lines) it was given;
#   - for a chemical sample (.csf) input it reads the atoms (part "atom": anum, xyz_coordinates)
#     and the bonds (part "connector": atom:i -> bond:j), and computes a toy bond-stretch energy
#     E = sum k (r - r0)^2 with r0 = sum of covalent radii and k = 300 kcal/mol/A^2;
#   - when the settings ask for an optimization (task = optimize, the default), it moves the atoms
#     down the gradient of that energy for max_iterations steps (default 20) and writes the
#     coordinates back into the .csf (the real engines return the optimized sample the same way);
#     other tasks compute the energy of the sample as it is (one cycle, 0);
#   - prints each cycle's energy and gradient in the progress-line form the status window's energy
#     chart (com.welvitix.workspace.EnergyScanner) reads for the engine stood in for, after a first
#     line naming the engine the way EnergyScanner recognises it ("[1] <engine>ComputeEngine ...",
#     MOPAC for MOPAC2012; for LAMMPS its column header); one line (two for MD-ME, DGauss) a cycle:
#         Mechanics          "[3] <cycle> <E> <dE> <grad>"
#         MO-G, MOPAC2012    "[3] CYCLE: <n> GRAD.: <grad> HEAT: <E>"
#         MD-ME              "[5] Step number <n> out of <m>" and "   <T> <P> <V> <E>"
#                            (relaxation: T, P, V printed as 0)
#         LocalSCF           "[3]# <n> ||Grad|| <grad> |Grad|max <max> Heat <E>"
#         DGauss             "[2]SCF iteration <n> Energy = <E> Delta E = <dE>", "[2] Gradient = <g>"
#         GAMESS             "[5] NSERCH: <n> E= <E> GRAD. MAX= <max> XMAX= 0"
#         LAMMPS             "[3] Step CPU Temp Press Volume TotEng PotEng" then one row a step
#     (DGauss and GAMESS in hartree and hartree/bohr, the others in kcal/mol and kcal/mol/A);
#     other engines print "[<engine> stand-in] iteration <n> E = <E>";
#   - writes <input base>.out with the energies and ends with code 0 (code 1 on a missing input).
#   - a file named STOP in the work folder ends the run early (stop and return files).
#   - task = admet (engine ADMET, procedure EvalADMET of the spreadsheet library): the main input
#     is the ADMET sheet; for every .csf of the work folder it writes <sample>.props with
#     "name = value" lines counted from the atoms and bonds: molecular weight, heavy atoms,
#     H-bond donors (N, O carrying H), H-bond acceptors (N, O) and rule-of-five violations of
#     those three (these are simple counts, not an ADMET model).
#   - task = input (procedure Run_MO-G_Input): lists the MO-G input files beside the sample
#     (<sample>.dat, .mop, .inp, copied by MOGInputProcedure); it does not read them and only
#     computes the sample's toy energy.
#   - docking with LocalSCF rescoring (a procedure whose id, in the work folder's .xml, has LocalSCF
#     and Dock, as the spreadsheet's QUANTUM_DOCKING column reads it): the main input is the target,
#     the other samples of the work folder are the ligands. Energies (kcal/mol) are the stand-in's
#     own: the bond-stretch energy above plus a toy pair term between atoms of different molecules
#     (not joined through bonds) eps ((s/r)^12 - 2 (s/r)^6), eps = 0.2 kcal/mol, s = sum of van der
#     Waals radii.
#     FastDock (task = dock): each ligand, rigid, is moved (not turned) so that its centre lies on
#     the 0.5 A grid point within 3 A (each axis) of the active site's centre (the target's AS group
#     atoms, else all its atoms) where its pair term with the target atoms within 10 A is lowest;
#     a calculation_history row (calc_source FastDock) holds that pair term as dock_score.
#     A plain FastDock docking procedure with a target (id with GETTARGET, as the spreadsheet's
#     docking column sends the target and one ligand) runs this FastDock step alone.
#     So does FastDock_Dock1_* (Dock into Active Site: one sample holds the target and its
#     ligand): there the ligand is the sample's LIG group atoms, the target its other atoms, and
#     the sample is returned with that group moved and the dock_score row added.
#     LocalSCF: each ligand is rescored: its own LocalSCF run (this script on it, as above), then a
#     calculation_history row with lscf_dock_complex_energy = E(target and ligand) and
#     lscf_dock_binding_energy = E(target and ligand) - E(target) - E(ligand).
#   - MD-ME with task = dynamics or estimate (a sample input) and MD-ME Analysis (a map input) are
#     handed to mdme-standin.py beside this script: the MD-ME run writes <sample>.map (toy Brownian
#     dynamics of the sample's molecules at the temperature of its MD-ME conditions) and its restart
#     file, the estimate MD-ME.msg, the analysis <map>.sim (density, cell and self-diffusion per
#     compound from the map) or the result of the analysis method its settings name; see its top.
#   - MD-ME relaxation (task = optimize) writes MD-ME.msg: "ANNEALING COMPLETED" when the RMS
#     gradient of the last cycle is below 0.01 kcal/mol/A, else "ANNEALING NOT COMPLETED" (the
#     program then runs the relaxation again from the sample written back).
# Other inputs (maps, engine input files) are only listed in the output.

ENGINE="$1"
SETTINGS="$2"
INPUT="$3"
PROCS="${4:-1}"

TASK=optimize
STEPS=20
if [ -n "$SETTINGS" ] && [ -f "$SETTINGS" ]; then
    t=$(sed -n 's/^[[:space:]]*task[[:space:]]*=[[:space:]]*//p' "$SETTINGS" | head -n 1)
    [ -n "$t" ] && TASK="$t"
    s=$(sed -n 's/^[[:space:]]*max_iterations[[:space:]]*=[[:space:]]*//p' "$SETTINGS" | head -n 1)
    [ -n "$s" ] && STEPS="$s"
fi

# DeePMD training (task = training): the work folder holds input.json and the training data;
# deepmd-train.py beside this script stands in for DeePMD-kit's "dp train" and "dp freeze"
# (its lines carry no "[...]" tag: the DeePMD training monitor cuts a 3-character tag off them)
if [ "$ENGINE" = "DeePMD" ] && [ "$TASK" = "training" ]; then
    exec /usr/bin/python3 -u "$(dirname "$0")/deepmd-train.py" input.json
fi
# the first line names the engine the way the status window's EnergyScanner tells engines apart
case "$ENGINE" in
    Mechanics|MO-G|MD-ME|LocalSCF|DGauss|GAMESS) CLASS="$ENGINE" ;;
    MOPAC*) CLASS=MOPAC ;;
    *) CLASS= ;;
esac
if [ -n "$CLASS" ]; then
    echo "[1] ${CLASS}ComputeEngine (stand-in, not the real $ENGINE) started with settings '$SETTINGS', input '$INPUT', $PROCS process(es)"
else
    echo "[$ENGINE stand-in] started with settings '$SETTINGS', input '$INPUT', $PROCS process(es)"
fi
if [ -n "$SETTINGS" ] && [ -f "$SETTINGS" ]; then
    echo "[$ENGINE stand-in] settings:"
    sed 's/^/    /' "$SETTINGS"
fi
if [ "$TASK" != "admet" ] && { [ -z "$INPUT" ] || [ ! -f "$INPUT" ]; }; then
    echo "[$ENGINE stand-in] input file not found: '$INPUT'" >&2
    exit 1
fi
# MD-ME dynamics and MD-ME Analysis write their own results (mdme-standin.py, rules at its top)
case "$ENGINE:$TASK:$INPUT" in
    MD-ME:dynamics:*.csf) exec /usr/bin/python3 -u "$(dirname "$0")/mdme-standin.py" dynamics "$SETTINGS" "$INPUT" ;;
    MD-ME:estimate:*.csf) exec /usr/bin/python3 -u "$(dirname "$0")/mdme-standin.py" estimate "$SETTINGS" "$INPUT" "$PROCS" ;;
    MD-ME_Analysis:*:*.map) exec /usr/bin/python3 -u "$(dirname "$0")/mdme-standin.py" analysis "$SETTINGS" "$INPUT" ;;
esac

BASE="${INPUT%.*}"
OUT="${BASE:-$ENGINE}.out"

{
    echo "$ENGINE stand-in output (not a real $ENGINE calculation)"
    echo "input: $INPUT"
    echo "task: $TASK"
    date
} > "$OUT"

if [ "$TASK" = "admet" ]; then
    # counts for each sample of the folder, one <sample>.props a sample
    n=0
    for cs in *.csf; do
        [ -f "$cs" ] || continue
        props="${cs%.*}.props"
        awk '
BEGIN {
    FS = "\t"
    split("1.008 4.003 6.94 9.012 10.81 12.011 14.007 15.999 18.998 20.180 22.990 24.305 26.982 28.085 30.974 32.06 35.45 39.948 39.098 40.078", m, " ")
    for (i = 1; i <= 20; i++) mass[i] = m[i]
    mass[35] = 79.904; mass[53] = 126.904
}
$1 == "part" { part = $2; next }
$1 == "columns" { for (i = 2; i <= NF; i++) col[part, $i] = i + 1; next }
$1 == "row" && part == "atom" { an[$2] = $(col["atom", "anum"]) + 0; next }
$1 == "row" && part == "connector" {
    from = $(col["connector", "from"]); to = $(col["connector", "to"])
    if (from ~ /^atom:/ && to ~ /^bond:/) {
        b = substr(to, 6); a = substr(from, 6)
        if (!(b in end1)) end1[b] = a; else end2[b] = a
    }
}
END {
    for (a in an) {
        z = an[a]
        if (z in mass) mw += mass[z]; else unknown++
        if (z > 1) heavy++
        if (z == 7 || z == 8) acceptors++
    }
    for (b in end2) {
        a1 = end1[b]; a2 = end2[b]
        if (an[a1] == 1 && (an[a2] == 7 || an[a2] == 8)) donor[a2] = 1
        if (an[a2] == 1 && (an[a1] == 7 || an[a1] == 8)) donor[a1] = 1
    }
    for (a in donor) donors++
    v = (mw > 500) + (donors > 5) + (acceptors + 0 > 10)
    printf "Molecular weight = %.3f\n", mw
    printf "Heavy atoms = %d\n", heavy
    printf "H-bond donors = %d\n", donors
    printf "H-bond acceptors = %d\n", acceptors
    printf "Rule-of-five violations = %d\n", v
    if (unknown > 0) printf "[ADMET stand-in] %d atoms without a known mass\n", unknown > "/dev/stderr"
}' "$cs" > "$props"
        echo "[$ENGINE stand-in] $cs: $(tr '\n' ';' < "$props")" | tee -a "$OUT"
        n=$((n + 1))
    done
    echo "[$ENGINE stand-in] properties of $n sample(s) written" | tee -a "$OUT"
    exit 0
fi

case "$INPUT" in
    *.csf|*.CSF) ;;
    *)
        echo "[$ENGINE stand-in] input is not a chemical sample; nothing computed" | tee -a "$OUT"
        exit 0 ;;
esac

if [ "$TASK" = "input" ]; then
    for f in "$BASE.dat" "$BASE.mop" "$BASE.inp"; do
        [ -f "$f" ] && echo "[$ENGINE stand-in] engine input file beside the sample: $f (listed only)" | tee -a "$OUT"
    done
fi

[ "$TASK" = "optimize" ] || STEPS=0
TMP="$INPUT.standin.tmp"

awk -v steps="$STEPS" -v out="$OUT" -v engine="$ENGINE" '
BEGIN {
    FS = "\t"; OFS = "\t"
    # covalent radii (A) by atomic number; others 0.77
    split("0.31 0.28 1.28 0.96 0.84 0.76 0.71 0.66 0.57 0.58 1.66 1.41 1.21 1.11 1.07 1.05 1.02 1.06", r, " ")
    for (i = 1; i <= 18; i++) rad[i] = r[i]
    rad[35] = 1.20; rad[53] = 1.39
    k = 300.0; lr = 0.0005
}
{ line[NR] = $0 }
$1 == "part" { part = $2; next }
$1 == "columns" {
    for (i = 2; i <= NF; i++) col[part, $i] = i + 1
    next
}
$1 == "row" && part == "atom" {
    id = $2; n++; atomrow[id] = NR; atomids[n] = id
    an[id] = $(col["atom", "anum"])
    split($(col["atom", "xyz_coordinates"]), p, " ")
    x[id] = p[1]; y[id] = p[2]; z[id] = p[3]
    next
}
$1 == "row" && part == "connector" {
    from = $(col["connector", "from"]); to = $(col["connector", "to"])
    if (from ~ /^atom:/ && to ~ /^bond:/) {
        b = substr(to, 6); a = substr(from, 6)
        if (!(b in end1)) { end1[b] = a; bonds[++nb] = b } else end2[b] = a
    }
}
function radius(a) { return (an[a] in rad) ? rad[an[a]] : 0.77 }
function energy(   i, b, a1, a2, dx, dy, dz, d, e) {
    e = 0
    for (i = 1; i <= nb; i++) {
        b = bonds[i]; if (!(b in end2)) continue
        a1 = end1[b]; a2 = end2[b]
        dx = x[a1] - x[a2]; dy = y[a1] - y[a2]; dz = z[a1] - z[a2]
        d = sqrt(dx * dx + dy * dy + dz * dz)
        e += k * (d - radius(a1) - radius(a2)) ^ 2
    }
    return e
}
# gradient of the energy into gx, gy, gz; sets gmax (largest component), returns the RMS
function gradient(   i, b, a1, a2, dx, dy, dz, d, f, j, id, sum) {
    for (j = 1; j <= n; j++) { id = atomids[j]; gx[id] = 0; gy[id] = 0; gz[id] = 0 }
    for (i = 1; i <= nb; i++) {
        b = bonds[i]; if (!(b in end2)) continue
        a1 = end1[b]; a2 = end2[b]
        dx = x[a1] - x[a2]; dy = y[a1] - y[a2]; dz = z[a1] - z[a2]
        d = sqrt(dx * dx + dy * dy + dz * dz); if (d < 1e-6) continue
        f = 2 * k * (d - radius(a1) - radius(a2)) / d
        gx[a1] += f * dx; gy[a1] += f * dy; gz[a1] += f * dz
        gx[a2] -= f * dx; gy[a2] -= f * dy; gz[a2] -= f * dz
    }
    sum = 0; gmax = 0
    for (j = 1; j <= n; j++) {
        id = atomids[j]
        sum += gx[id] * gx[id] + gy[id] * gy[id] + gz[id] * gz[id]
        if (abs(gx[id]) > gmax) gmax = abs(gx[id])
        if (abs(gy[id]) > gmax) gmax = abs(gy[id])
        if (abs(gz[id]) > gmax) gmax = abs(gz[id])
    }
    return n > 0 ? sqrt(sum / (3 * n)) : 0
}
function abs(v) { return v < 0 ? -v : v }
function step(   j, id) {
    for (j = 1; j <= n; j++) {
        id = atomids[j]
        x[id] -= lr * gx[id]; y[id] -= lr * gy[id]; z[id] -= lr * gz[id]
    }
}
# one progress line of cycle s (energy e, previous energy ep, RMS gradient g) in the form the
# status window reads for the engine (see the top of the script); to stderr, as stdout is the sample
function report(s, e, ep, g,   err, h) {
    err = "/dev/stderr"; h = 627.5095
    if (engine == "Mechanics")
        printf "[3] %9d %16.6f %14.6f %14.6f\n", s, e, e - ep, g > err
    else if (engine == "MO-G" || engine ~ /^MOPAC/)
        printf "[3] CYCLE: %5d GRAD.: %12.3f HEAT: %16.6f\n", s, g, e > err
    else if (engine == "MD-ME") {
        printf "[5] Step number %9d out of %9d\n", s, steps > err
        printf "   %.6f   %.6e   %.6e   %.6e\n", 0, 0, 0, e > err
    } else if (engine == "LocalSCF")
        printf "[3]# %5d ||Grad|| %12.6f |Grad|max %12.6f Heat %16.6f\n", s, g, gmax, e > err
    else if (engine == "DGauss") {
        printf "[2]SCF iteration %4d Energy = %20.10f  Delta E = %16.10f\n", s, e / h, (e - ep) / h > err
        printf "[2] Gradient = %18.10f\n", g / h * 0.529177 > err
    } else if (engine == "GAMESS")
        printf "[5] NSERCH: %4d E= %18.10f GRAD. MAX= %12.7f  XMAX= %10.7f\n", s, e / h, gmax / h * 0.529177, 0 > err
    else if (engine == "LAMMPS") {
        if (s == 0) printf "[3] Step CPU Temp Press Volume TotEng PotEng\n" > err
        printf "[3] %9d %10.6f %12.6f %12.6f %12.6f %16.6f %16.6f\n", s, 0, 0, 0, 0, e, e > err
    } else
        printf "[%s stand-in] iteration %d E = %.6f\n", engine, s, e > err
}
END {
    e0 = energy()
    printf "atoms: %d, bonds: %d\n", n, nb >> out
    printf "iteration 0: E = %.6f kcal/mol\n", e0 >> out
    printf "[%s stand-in] %d atoms, %d bonds, E = %.6f kcal/mol\n", engine, n, nb, e0 > "/dev/stderr"
    report(0, e0, e0, gradient())
    ep = e0
    for (s = 1; s <= steps; s++) {
        if (system("test -f STOP") == 0) { print "stop requested" >> out; break }
        step()
        e = energy()
        printf "iteration %d: E = %.6f kcal/mol\n", s, e >> out
        report(s, e, ep, gradient())
        ep = e
    }
    printf "Final energy = %.6f kcal/mol\n", energy() >> out
    if (engine == "MD-ME" && steps > 0) {
        g = gradient()
        printf " ANNEALING %s: RMS gradient %.6g kcal/mol/A after %d of %d cycles (criterion 0.01)\n", (g < 0.01 && s > steps) ? "COMPLETED" : "NOT COMPLETED", g, s - 1, steps > "MD-ME.msg"
    }
    if (engine == "Quantum_ESPRESSO") {
        gradient()
        for (j = 1; j <= n; j++) printf "gradient %d %.8f %.8f %.8f\n", j, gx[atomids[j]], gy[atomids[j]], gz[atomids[j]] >> out
    }
    part = ""
    for (i = 1; i <= NR; i++) {
        l = line[i]
        if (steps > 0) {
            m = split(l, f, "\t")
            if (f[1] == "part") part = f[2]
            if (f[1] == "row" && part == "atom" && (f[2] in x)) {
                id = f[2]; c = col["atom", "xyz_coordinates"]
                f[c] = sprintf("%.6f %.6f %.6f", x[id], y[id], z[id])
                l = f[1]; for (j = 2; j <= m; j++) l = l "\t" f[j]
            }
        }
        print l
    }
}' "$INPUT" > "$TMP" || { rm -f "$TMP"; exit 2; }

if [ "$STEPS" -gt 0 ] 2>/dev/null; then
    mv "$TMP" "$INPUT"
else
    rm -f "$TMP"
fi
# ---- Quantum ESPRESSO: the SCF output <sample>.scf.out in pw.x's text form (brought back into the
# sample's .io folder with the other outputs): cell and positions of the SCF input (atoms in a cube
# 10 A larger than the sample when it names no cell), the toy energy in Ry and the forces (minus
# its gradient) in Ry/bohr. The toy energy here is the bond-stretch energy above plus a toy pair
# term over all atoms, so that a crystal without bonds gets its own energy and forces: a
# Lennard-Jones-like well eps ((r0/r)^12 - 2 (r0/r)^6), eps = 1 kcal/mol, r0 = sum of covalent
# radii, for each pair at its nearest periodic image in the cell (minimum image). Not a DFT energy.
if [ "$ENGINE" = "Quantum_ESPRESSO" ] && [ -f "$BASE.scf.in" ]; then
    awk '
BEGIN { bohr = 0.52917721; ry = 313.7547
    split("H He Li Be B C N O F Ne Na Mg Al Si P S Cl Ar", el, " ")
    split("0.31 0.28 1.28 0.96 0.84 0.76 0.71 0.66 0.57 0.58 1.66 1.41 1.21 1.11 1.07 1.05 1.02 1.06", r, " ")
    for (i = 1; i <= 18; i++) rad[el[i]] = r[i]
    rad["Br"] = 1.20; rad["I"] = 1.39
}
function radius(s) { gsub(/[^A-Za-z]/, "", s); return (s in rad) ? rad[s] : 0.77 }
FNR == 1 { file++ }
file == 1 && /^[A-Z_]+/ { card = $1; next }
file == 1 && card == "ATOMIC_POSITIONS" && NF >= 4 { na++; sym[na] = $1; px[na] = $2; py[na] = $3; pz[na] = $4; types[$1] = 1 }
file == 1 && card == "CELL_PARAMETERS" && NF >= 3 && nc < 3 { nc++; c[nc, 1] = $1; c[nc, 2] = $2; c[nc, 3] = $3 }
file == 2 && $1 == "Final" { energy = $4 / ry }
file == 2 && $1 == "gradient" { fx[$2] = -$3 * bohr / ry; fy[$2] = -$4 * bohr / ry; fz[$2] = -$5 * bohr / ry }
END {
    if (nc < 3) {
        for (i = 1; i <= na; i++) { if (i == 1 || px[i] < lo) lo = px[i]; if (i == 1 || px[i] > hi) hi = px[i]
            if (py[i] < lo) lo = py[i]; if (py[i] > hi) hi = py[i]; if (pz[i] < lo) lo = pz[i]; if (pz[i] > hi) hi = pz[i] }
        for (i = 1; i <= 3; i++) for (j = 1; j <= 3; j++) c[i, j] = (i == j) * (hi - lo + 10)
    }
    # the toy pair term (kcal/mol, A) at the minimum image: fractional offsets from the inverse cell
    for (i = 1; i <= 3; i++) for (j = 1; j <= 3; j++)
        cof[i, j] = c[i % 3 + 1, j % 3 + 1] * c[(i + 1) % 3 + 1, (j + 1) % 3 + 1] - c[i % 3 + 1, (j + 1) % 3 + 1] * c[(i + 1) % 3 + 1, j % 3 + 1]
    det = c[1, 1] * cof[1, 1] + c[1, 2] * cof[1, 2] + c[1, 3] * cof[1, 3]
    for (a = 1; a < na; a++) for (b = a + 1; b <= na; b++) {
        d[1] = px[a] - px[b]; d[2] = py[a] - py[b]; d[3] = pz[a] - pz[b]
        for (k = 1; k <= 3; k++) { f[k] = (d[1] * cof[k, 1] + d[2] * cof[k, 2] + d[3] * cof[k, 3]) / det; f[k] -= int(f[k] + (f[k] < 0 ? -0.5 : 0.5)) }
        rr = 0
        for (j = 1; j <= 3; j++) { d[j] = f[1] * c[1, j] + f[2] * c[2, j] + f[3] * c[3, j]; rr += d[j] ^ 2 }
        if (rr < 1e-12) continue
        s6 = ((radius(sym[a]) + radius(sym[b])) ^ 2 / rr) ^ 3
        energy += (s6 * s6 - 2 * s6) / ry
        g = 12 * (s6 - s6 * s6) / rr * bohr / ry    # -dE/dr / r, in Ry/bohr per A
        fx[a] -= g * d[1]; fy[a] -= g * d[2]; fz[a] -= g * d[3]
        fx[b] += g * d[1]; fy[b] += g * d[2]; fz[b] += g * d[3]
    }
    alat = sqrt(c[1, 1] ^ 2 + c[1, 2] ^ 2 + c[1, 3] ^ 2) / bohr
    for (t in types) nt++
    print "     Program PWSCF (Quantum ESPRESSO stand-in, toy energy) starts\n"
    print "     bravais-lattice index     =            0"
    printf "     lattice parameter (alat)  = %12.4f  a.u.\n     celldm(1)= %11.6f\n", alat, alat
    printf "     number of atoms/cell      = %12d\n     number of atomic types    = %12d\n\n", na, nt
    print "     crystal axes: (cart. coord. in units of alat)"
    for (i = 1; i <= 3; i++) printf "               a(%d) = ( %10.6f %10.6f %10.6f )\n", i, c[i, 1] / bohr / alat, c[i, 2] / bohr / alat, c[i, 3] / bohr / alat
    print "\n     site n.     atom                  positions (alat units)"
    for (i = 1; i <= na; i++) printf "  %5d  %-3s tau(%4d) = ( %11.7f %11.7f %11.7f )\n", i, sym[i], i, px[i] / bohr / alat, py[i] / bohr / alat, pz[i] / bohr / alat
    print "\n     number of k points=     1\n                       cart. coord. in units 2pi/alat"
    print "        k(    1) = (   0.0000000   0.0000000   0.0000000), wk =   2.0000000\n"
    print "     End of self-consistent calculation\n"
    print "          k = 0.0000 0.0000 0.0000 (  1000 PWs)   bands (ev):\n\n    -5.0000  -1.0000\n"
    printf "!    total energy              = %17.8f Ry\n\n", energy
    print "     Forces acting on atoms (cartesian axes, Ry/au):\n"
    for (i = 1; i <= na; i++) printf "     atom %4d type  1   force = %14.8f %14.8f %14.8f\n", i, fx[i], fy[i], fz[i]
    print "\n     JOB DONE."
}' "$BASE.scf.in" "$OUT" > "$BASE.scf.out"
    echo "[$ENGINE stand-in] SCF output in $BASE.scf.out" | tee -a "$OUT"
fi
# ---- electronic results (quantum engines) and Tabulator grids
# The quantum engines' stand-in adds to the result sample what the Analyze items read back:
# partial charges (atom column pchrg) from Gasteiger-Marsili equalization of orbital
# electronegativity (6 damped iterations, hybridization from the bond types), bond orders
# (part quantum_bond: the bond type's order less its ionic part (q1 - q2)^2), the dipole of those
# charges (a calculation_history row: dipoleVector and dipole in Debye), and the occupied
# and first empty levels of the separated atoms' valence orbitals (part mol_orbital, Energy in eV)
# with one Slater function per valence orbital (part sto_basis_fxn), which the Tabulator items ask
# for. Tabulator (task = surface) writes, on a box 4 A larger than the sample with 0.4 A steps
# (more for a large sample), a grid map <Quantity>.grd of the quantity its procedure (the id in the work folder's .xml) asks:
#   DENSITY_Tab  electron density of Slater atoms (valence electrons, e/bohr^3)
#   ESP_Tab      potential of the partial charges (hartree/e, softened within 1 bohr of a nucleus)
#   HOMO_Tab, LUMO_Tab  the Hueckel pi orbital (Slater 2p functions on the conjugated atoms)
#   ALLMO_Tab    both of them
#   SPIN_Tab     0 for an even number of electrons, else the square of the pi HOMO
# and a graphics_files row naming it; other tabulations are listed as not done.
# The charges become a column of the atom part; the other parts are added after the sample's.
electronic() {
    awk -v engine="$ENGINE" -v task="$1" -v quantity="$2" -v out="$OUT" '
BEGIN {
    FS = "\t"
    # Gasteiger-Marsili a, b, c by element and hybridization (3 sp3, 2 sp2, 1 sp)
    split("1 7.17 6.24 -0.56|6_3 7.98 9.18 1.88|6_2 8.79 9.32 1.51|6_1 10.39 9.45 0.73|7_3 11.54 10.82 1.36|7_2 12.87 11.15 0.85|7_1 15.68 11.70 -0.27|8_3 14.18 12.92 1.39|8_2 17.07 13.79 0.47|9 14.66 13.85 2.31|15 8.90 8.24 0.96|16 10.14 9.13 1.38|17 11.00 9.69 1.35|35 10.08 8.47 1.16|53 9.90 7.96 0.96", t, "|")
    for (i in t) { split(t[i], f, " "); ga[f[1]] = f[2]; gb[f[1]] = f[3]; gc[f[1]] = f[4] }
    # valence electrons, Slater exponent (1/bohr), s and p valence levels (eV)
    split("1 1 1.24 -13.6 0|6 4 1.625 -21.4 -11.4|7 5 1.95 -26.0 -13.4|8 6 2.275 -32.3 -14.8|9 7 2.6 -40.0 -18.1|15 5 1.6 -18.6 -14.0|16 6 1.817 -20.0 -11.0|17 7 2.033 -26.3 -14.2|35 7 2.054 -22.07 -13.1|53 7 1.9 -18.0 -12.7", t, "|")
    for (i in t) { split(t[i], f, " "); nval[f[1]] = f[2]; zeta[f[1]] = f[3]; es[f[1]] = f[4]; ep[f[1]] = f[5] }
    split("single 1 double 2 triple 3 aromatic 1.5", t, " ")
    for (i = 1; i < 8; i += 2) formal[t[i]] = t[i + 1]
    bohr = 0.529177
}
{ line[NR] = $0 }
$1 == "part" { part = $2; next }
$1 == "columns" { delete col; for (i = 2; i <= NF; i++) col[$i] = i + 1; next }
$1 == "row" && part == "atom" && ("anum" in col) {
    id = $2; ids[++n] = id; an[id] = $(col["anum"]) + 0; electrons += an[id] - (("chrg" in col) ? $(col["chrg"]) : 0)
    split($(col["xyz_coordinates"]), p, " "); x[id] = p[1]; y[id] = p[2]; z[id] = p[3]
    next
}
$1 == "row" && part == "bond" && ("type" in col) { btype[$2] = $(col["type"]); next }
$1 == "row" && part == "connector" {
    from = $(col["from"]); to = $(col["to"]); cmax = $2 > cmax ? $2 : cmax
    if (from ~ /^atom:/ && to ~ /^bond:/) { b = substr(to, 6); if (!(b in e1)) e1[b] = substr(from, 6); else e2[b] = substr(from, 6) }
    next
}
$1 == "row" && part == "calculation_history" { hmax = $2 > hmax ? $2 : hmax; next }
$1 == "row" && part == "graphics_files" {
    gmax = $2 > gmax ? $2 : gmax
    if (("name" in col) && $(col["name"]) == quantity) grow = $2
    next
}
function key(a,   h) {
    if (an[a] != 6 && an[a] != 7 && an[a] != 8) return an[a]
    h = maxo[a] >= 3 ? 1 : (maxo[a] >= 1.5 ? 2 : 3)
    return an[a] "_" h
}
function chi(a, q,   k) { k = key(a); if (!(k in ga)) k = "6_3"; return ga[k] + gb[k] * q + gc[k] * q * q }
# Hueckel pi orbitals of the atoms with a double or aromatic bond (coulomb integral alpha + h beta:
# h = 0.5 for N and S, 1 for O; resonance integral beta between bonded pi atoms; one pi electron
# an atom): the HOMO (or the LUMO when lumo is set) goes into coef[atom], and the p
# orbital axis of each atom (normal to its bonds) into nrx, nry, nrz. Returns the number of pi atoms.
function huckel(lumo,   np, i, j, k, b, a, A, V, p, off, t, c, s, tau, r1, r2, xx, yy, zz, order, best, ref) {
    np = 0
    for (i = 1; i <= n; i++) { a = ids[i]
        if (maxo[a] >= 1.5 && (an[a] == 6 || an[a] == 7 || an[a] == 8 || an[a] == 16)) { P[++np] = a; pi[a] = np } }
    if (np == 0) return 0
    for (i = 1; i <= np; i++) for (j = 1; j <= np; j++) { A[i, j] = 0; V[i, j] = (i == j) }
    for (i = 1; i <= np; i++) { a = P[i]; A[i, i] = an[a] == 8 ? 1 : ((an[a] == 7 || an[a] == 16) ? 0.5 : 0) }
    for (b in e2) if ((e1[b] in pi) && (e2[b] in pi)) { A[pi[e1[b]], pi[e2[b]]] = 1; A[pi[e2[b]], pi[e1[b]]] = 1 }
    # Jacobi rotations until the off-diagonal part vanishes
    for (sweep = 0; sweep < 50; sweep++) {
        off = 0
        for (i = 1; i < np; i++) for (j = i + 1; j <= np; j++) off += A[i, j] * A[i, j]
        if (off < 1e-18) break
        for (p = 1; p < np; p++) for (k = p + 1; k <= np; k++) {
            if (A[p, k] * A[p, k] < 1e-30) continue
            t = (A[k, k] - A[p, p]) / (2 * A[p, k])
            t = (t >= 0 ? 1 : -1) / ((t >= 0 ? t : -t) + sqrt(t * t + 1))
            c = 1 / sqrt(t * t + 1); s = t * c
            for (i = 1; i <= np; i++) {
                r1 = A[i, p]; r2 = A[i, k]; A[i, p] = c * r1 - s * r2; A[i, k] = s * r1 + c * r2 }
            for (i = 1; i <= np; i++) {
                r1 = A[p, i]; r2 = A[k, i]; A[p, i] = c * r1 - s * r2; A[k, i] = s * r1 + c * r2 }
            for (i = 1; i <= np; i++) {
                r1 = V[i, p]; r2 = V[i, k]; V[i, p] = c * r1 - s * r2; V[i, k] = s * r1 + c * r2 }
        }
    }
    # beta < 0: the larger the eigenvalue, the lower the level; one electron an atom
    for (i = 1; i <= np; i++) order[i] = i
    for (i = 2; i <= np; i++) { t = order[i]; for (j = i - 1; j >= 1 && A[order[j], order[j]] < A[t, t]; j--) order[j + 1] = order[j]; order[j + 1] = t }
    best = int((np + 1) / 2) + (lumo ? 1 : 0)
    if (best > np) best = np
    for (i = 1; i <= np; i++) coef[P[i]] = V[i, order[best]]
    # p axes: normal to two bonds of the atom (of a neighbour for a terminal atom), all on one side
    for (b in e2) { nb1[e1[b]] = nb1[e1[b]] ? nb1[e1[b]] : e2[b]; if (nb1[e1[b]] != e2[b]) nb2[e1[b]] = e2[b]
        nb1[e2[b]] = nb1[e2[b]] ? nb1[e2[b]] : e1[b]; if (nb1[e2[b]] != e1[b]) nb2[e2[b]] = e1[b] }
    for (k = 0; k < 2; k++) for (i = 1; i <= np; i++) { a = P[i]
        if (a in nrx) continue
        if ((a in nb2) && nb2[a] != "") {
            r1 = nb1[a]; r2 = nb2[a]
            xx = (y[r1] - y[a]) * (z[r2] - z[a]) - (z[r1] - z[a]) * (y[r2] - y[a])
            yy = (z[r1] - z[a]) * (x[r2] - x[a]) - (x[r1] - x[a]) * (z[r2] - z[a])
            zz = (x[r1] - x[a]) * (y[r2] - y[a]) - (y[r1] - y[a]) * (x[r2] - x[a])
        } else if (k == 1 && (nb1[a] in nrx)) { xx = nrx[nb1[a]]; yy = nry[nb1[a]]; zz = nrz[nb1[a]] }
        else continue
        t = sqrt(xx * xx + yy * yy + zz * zz); if (t == 0) continue
        if (ref == "") ref = a
        else if (xx * nrx[ref] + yy * nry[ref] + zz * nrz[ref] < 0) t = -t
        nrx[a] = xx / t; nry[a] = yy / t; nrz[a] = zz / t
    }
    for (i = 1; i <= np; i++) if (!(P[i] in nrx)) delete coef[P[i]]
    return np
}
END {
    for (b in e2) { o = (btype[b] in formal) ? formal[btype[b]] : 1; nb++
        if (o > maxo[e1[b]]) maxo[e1[b]] = o; if (o > maxo[e2[b]]) maxo[e2[b]] = o }
    for (i = 1; i <= n; i++) q[ids[i]] = 0
    damp = 1
    for (it = 1; it <= 6; it++) {
        damp /= 2
        for (i = 1; i <= n; i++) c[ids[i]] = chi(ids[i], q[ids[i]])
        for (b in e2) {
            a1 = e1[b]; a2 = e2[b]
            lo = c[a1] < c[a2] ? a1 : a2          # the less electronegative atom gives charge
            d = (c[a1] - c[a2]) / (chi(lo, 1) > 0 ? chi(lo, 1) : 1) * damp
            q[a1] -= d; q[a2] += d
        }
    }
    for (i = 1; i <= n; i++) { a = ids[i]; cx += x[a]; cy += y[a]; cz += z[a] }
    if (n > 0) { cx /= n; cy /= n; cz /= n }
    for (i = 1; i <= n; i++) { a = ids[i]; mx += q[a] * (x[a] - cx); my += q[a] * (y[a] - cy); mz += q[a] * (z[a] - cz) }
    D = 4.80320
    mx *= D; my *= D; mz *= D; mu = sqrt(mx * mx + my * my + mz * mz)
    part = ""
    for (i = 1; i <= NR; i++) {
        l = line[i]; m = split(l, f, "\t")
        if (f[1] == "part") { part = f[2]; pc = 0 }
        if (task != "surface" && part == "atom" && f[1] == "columns") {
            # a row holds its id before the values of the columns
            for (j = 2; j <= m; j++) if (f[j] == "pchrg") pc = j + 1
            if (!pc) { l = l "\tpchrg"; pc = m + 2 }
        } else if (task != "surface" && part == "atom" && f[1] == "row" && pc && (f[2] in q)) {
            f[pc] = sprintf("%.5f", q[f[2]]); l = f[1]; for (j = 2; j <= (m > pc ? m : pc); j++) l = l "\t" f[j]
        }
        print l
    }
    if (task != "surface") {
        printf "part\tquantum_bond\t%d\ncolumns\tdflag\tbond_order\n", nb
        k = 0
        for (b in e2) { o = (btype[b] in formal) ? formal[btype[b]] : 1; dq = q[e1[b]] - q[e2[b]]
            qb[++k] = b; printf "row\t%d\t0x0\t%.4f\n", k, o * (1 - dq * dq) }
        print "end"
        printf "part\tconnector\t%d\ncolumns\tdflag\tfrom\tto\tconnect_type\n", 2 * nb
        for (j = 1; j <= k; j++) {
            printf "row\t%d\t0x0\tatom:%s\tquantum_bond:%d\t0\n", cmax + 2 * j - 1, e1[qb[j]], j
            printf "row\t%d\t0x0\tatom:%s\tquantum_bond:%d\t1\n", cmax + 2 * j, e2[qb[j]], j
        }
        print "end"
        printf "part\tcalculation_history\t1\ncolumns\tdflag\tdipoleVector\tdipole\tcalc_source\tcalc_comment\n"
        printf "row\t%d\t0x0\t%.5f %.5f %.5f\t%.5f\t%s\t%s stand-in: Gasteiger-Marsili charges\n", hmax + 1, mx, my, mz, mu, engine, engine
        print "end"
        # levels of the separated atoms, filled from the lowest
        nl = 0; ne = 0
        for (i = 1; i <= n; i++) { a = ids[i]; z0 = an[a]; if (!(z0 in nval)) continue
            ne += nval[z0]; lev[++nl] = es[z0]; if (z0 > 2) { lev[++nl] = ep[z0]; lev[++nl] = ep[z0]; lev[++nl] = ep[z0] } }
        for (i = 2; i <= nl; i++) { v = lev[i]; for (j = i - 1; j >= 1 && lev[j] > v; j--) lev[j + 1] = lev[j]; lev[j + 1] = v }
        nocc = int((ne + 1) / 2); nmo = nocc < nl ? nocc + 1 : nl
        printf "part\tmol_orbital\t%d\ncolumns\tdflag\tEnergy\n", nmo
        for (i = 1; i <= nmo; i++) printf "row\t%d\t0x0\t%.3f\n", i, lev[i]
        print "end"
        printf "part\tsto_basis_fxn\t%d\ncolumns\tdflag\tatom\tl\texponent\n", nl
        k = 0
        for (i = 1; i <= n; i++) { a = ids[i]; z0 = an[a]; if (!(z0 in nval)) continue
            printf "row\t%d\t0x0\t%s\t0\t%s\n", ++k, a, zeta[z0]
            if (z0 > 2) for (j = 0; j < 3; j++) printf "row\t%d\t0x0\t%s\t1\t%s\n", ++k, a, zeta[z0] }
        print "end"
        printf "charges, bond orders and dipole (%.3f D) written to the sample\n", mu >> out
        exit
    }
    # Tabulator: the grid of the quantity
    file = quantity; gsub(/ /, "_", file); file = file ".grd"
    for (i = 1; i <= n; i++) { a = ids[i]
        if (i == 1 || x[a] < x0) x0 = x[a]; if (i == 1 || x[a] > x1) x1 = x[a]
        if (i == 1 || y[a] < y0) y0 = y[a]; if (i == 1 || y[a] > y1) y1 = y[a]
        if (i == 1 || z[a] < z0) z0 = z[a]; if (i == 1 || z[a] > z1) z1 = z[a] }
    # 0.4 A steps, wider for a large sample (at most 60 points an axis)
    h = 0.4; ext = x1 - x0; if (y1 - y0 > ext) ext = y1 - y0; if (z1 - z0 > ext) ext = z1 - z0
    if ((ext + 8) / h > 60) h = (ext + 8) / 60
    x0 -= 4; y0 -= 4; z0 -= 4
    nx = int((x1 + 4 - x0) / h) + 2; ny = int((y1 + 4 - y0) / h) + 2; nz = int((z1 + 4 - z0) / h) + 2
    esp = quantity ~ /Potential/
    orbital = quantity ~ /HOMO|LUMO/
    # spin density: none for an even number of electrons, else the singly occupied pi orbital squared
    spin = quantity ~ /Spin/
    open = spin && electrons % 2 == 1 && huckel(0)
    if (orbital && !huckel(quantity ~ /LUMO/)) {
        printf "%s: the sample has no conjugated (pi) atoms; nothing tabulated\n", quantity >> out
        exit
    }
    print "WELVITIXMAP\t1" > file
    print "source\tCACHE" > file
    printf "axis\tz\tangstrom\t%.4f\t%d\t%.4f\tfalse\n", z0, nz, z0 + (nz - 1) * h > file
    printf "axis\ty\tangstrom\t%.4f\t%d\t%.4f\tfalse\n", y0, ny, y0 + (ny - 1) * h > file
    printf "axis\tx\tangstrom\t%.4f\t%d\t%.4f\tfalse\n", x0, nx, x0 + (nx - 1) * h > file
    printf "dependent\tcalculation\t%s\t\n", quantity > file
    print "sample\t1\nCSF\t1" > file
    for (k = 0; k < nz; k++) for (j = 0; j < ny; j++) for (i = 0; i < nx; i++) {
        px = x0 + i * h; py = y0 + j * h; pz = z0 + k * h; v = 0
        for (m = 1; m <= n; m++) { a = ids[m]
            if (spin && !open) break
            if ((orbital || spin) && !(a in coef)) continue
            dx = px - x[a]; dy = py - y[a]; dz = pz - z[a]
            r = sqrt(dx * dx + dy * dy + dz * dz) / bohr
            if (esp) v += q[a] / sqrt(r * r + 1)
            else if ((orbital || spin) && r < 15) v += coef[a] * sqrt(zeta[an[a]] ^ 5 / 3.14159265) * (dx * nrx[a] + dy * nry[a] + dz * nrz[a]) / bohr * exp(-zeta[an[a]] * r)
            else if (!orbital && (an[a] in nval) && r < 12) v += nval[an[a]] * zeta[an[a]] ^ 3 / 3.14159265 * exp(-2 * zeta[an[a]] * r)
        }
        printf "frame\t%.6g\n", spin ? v * v : v > file
    }
    close(file)
    type = esp ? "ELECTROSTATIC" : (orbital ? "MOLECULAR_ORBITAL" : (spin ? "SPIN_DENSITY" : "ELECTRON_DENSITY"))
    printf "part\tgraphics_files\t1\ncolumns\tdflag\tGF_Filename\tname\tSurfaceType\n"
    printf "row\t%d\t0x0\t%s\t%s\t%s\n", grow ? grow : gmax + 1, file, quantity, type
    print "end"
    printf "%s tabulated on %dx%dx%d points into %s\n", quantity, nx, ny, nz, file >> out
}' "$INPUT" > "$INPUT.electronic" && mv "$INPUT.electronic" "$INPUT" && return 0
    rm -f "$INPUT.electronic"
    echo "[$ENGINE stand-in] electronic results not written" >&2
    return 1
}
case "$ENGINE:$TASK" in
    Tabulator:surface)
        PROC=$(sed -n 's/.*<procedure id="\([^"]*\)".*/\1/p' *.xml 2>/dev/null | head -n 1)
        case "$PROC" in
            DENSITY_Tab) electronic surface "Electron Density" || exit 3 ;;
            ESP_Tab) electronic surface "Electrostatic Potential" || exit 3 ;;
            HOMO_Tab) electronic surface "HOMO" || exit 3 ;;
            LUMO_Tab) electronic surface "LUMO" || exit 3 ;;
            SPIN_Tab) electronic surface "Spin Density" || exit 3 ;;
            ALLMO_Tab) { electronic surface "HOMO" && electronic surface "LUMO"; } || exit 3 ;;
            *) echo "[$ENGINE stand-in] $PROC: this tabulation is not done by the stand-in" | tee -a "$OUT" ;;
        esac ;;
    MO-G:optimize|MO-G:energy|MOPAC*:optimize|MOPAC*:energy|MO-S:*|EHT:*|ZINDO:*|DGauss:*|GAMESS:*|LocalSCF:*|Niedoida:*)
        # the results of an earlier calculation are replaced
        awk 'BEGIN { FS = "\t" }
$1 == "part" { skip = ($2 == "quantum_bond" || $2 == "mol_orbital" || $2 == "sto_basis_fxn") }
!skip && !($1 == "row" && $0 ~ /\tquantum_bond:/) { print }
$1 == "end" { skip = 0 }' "$INPUT" > "$INPUT.electronic" && mv "$INPUT.electronic" "$INPUT"
        electronic charges "" || exit 3 ;;
esac
# ---- docking with LocalSCF rescoring (FastDock and LocalSCF steps; the rule is at the top)
docking() {
    for lig in *.csf; do
        # the ligands are the other samples, or (group) the sample itself holds its ligand group
        [ "$lig" = "$INPUT" ] && [ "$1" != group ] && continue
        [ "$lig" != "$INPUT" ] && [ "$1" = group ] && continue
        if [ "$1" = score ]; then
            STANDIN_LIGAND=1 sh "$0" "$ENGINE" "$SETTINGS" "$lig" "$PROCS" || return 1
        fi
        awk -v mode="$1" -v out="$OUT" -v engine="$ENGINE" -v name="$lig" '
BEGIN {
    FS = "\t"; OFS = "\t"
    split("0.31 0.28 1.28 0.96 0.84 0.76 0.71 0.66 0.57 0.58 1.66 1.41 1.21 1.11 1.07 1.05 1.02 1.06", r, " ")
    for (i = 1; i <= 18; i++) rad[i] = r[i]
    rad[35] = 1.20; rad[53] = 1.39
    split("1.20 1.40 1.82 1.53 1.92 1.70 1.55 1.52 1.47 1.54 2.27 1.73 1.84 2.10 1.80 1.80 1.75 1.88", r, " ")
    for (i = 1; i <= 18; i++) vdw[i] = r[i]
    vdw[35] = 1.85; vdw[53] = 1.98
    k = 300.0; eps = 0.2
}
FNR == 1 { f++ }
f == 2 { line[++nl] = $0 }
$1 == "part" { part = $2; delete col; next }
$1 == "columns" { for (i = 2; i <= NF; i++) col[$i] = i + 1; next }
$1 == "row" && part == "atom" {
    n++; idx[f ":" $2] = n; fi[n] = f; an[n] = $(col["anum"]) + 0
    split($(col["xyz_coordinates"]), p, " "); x[n] = p[1]; y[n] = p[2]; z[n] = p[3]
    if (f == 2) { arow[nl] = n; xyz = col["xyz_coordinates"] }
    next
}
$1 == "row" && part == "connector" {
    from = $(col["from"]); to = $(col["to"])
    if (from ~ /^atom:/ && to ~ /^bond:/) {
        b = f ":" substr(to, 6)
        if (!(b in e1)) { e1[b] = f ":" substr(from, 6); bl[++nb] = b } else e2[b] = f ":" substr(from, 6)
    } else if (from ~ /^molgroup:/ && to ~ /^atom:/) member[++nm] = f ":" substr(from, 10) SUBSEP f ":" substr(to, 6)
    next
}
$1 == "row" && part == "molgroup" && ("GroupType" in col) { gtype[f ":" $2] = $(col["GroupType"]); next }
$1 == "row" && part == "calculation_history" && f == 2 && $2 > hmax { hmax = $2 }
function root(i) { while (up[i] != i) { up[i] = up[up[i]]; i = up[i] } return i }
function radius(i) { return (an[i] in rad) ? rad[an[i]] : 0.77 }
function vradius(i) { return (an[i] in vdw) ? vdw[an[i]] : 1.70 }
function pair(i, j, dx, dy, dz,   r2, s) {
    r2 = dx * dx + dy * dy + dz * dz; if (r2 < 1e-6) r2 = 1e-6
    s = ((vradius(i) + vradius(j)) ^ 2 / r2) ^ 3
    return eps * (s * s - 2 * s)
}
# energy of the target (m = 1), the ligand (2) or both (3)
function energy(m,   e, j, a1, a2, d, i) {
    e = 0
    for (j = 1; j <= nb; j++) {
        if (!(bl[j] in e2)) continue
        a1 = idx[e1[bl[j]]]; a2 = idx[e2[bl[j]]]
        if (!a1 || !a2 || (m != 3 && fi[a1] != m)) continue
        d = sqrt((x[a1] - x[a2]) ^ 2 + (y[a1] - y[a2]) ^ 2 + (z[a1] - z[a2]) ^ 2)
        e += k * (d - radius(a1) - radius(a2)) ^ 2
    }
    for (i = 1; i <= n; i++) if (m == 3 || fi[i] == m)
        for (j = i + 1; j <= n; j++) if ((m == 3 || fi[j] == m) && mol[i] != mol[j])
            e += pair(i, j, x[i] - x[j], y[i] - y[j], z[i] - z[j])
    return e
}
END {
    for (i = 1; i <= n; i++) up[i] = i
    for (j = 1; j <= nb; j++) if (bl[j] in e2) {
        a1 = idx[e1[bl[j]]]; a2 = idx[e2[bl[j]]]
        if (a1 && a2 && root(a1) != root(a2)) up[root(a1)] = root(a2)
    }
    for (i = 1; i <= n; i++) mol[i] = root(i)
    if (mode == "score") {
        ec = energy(3); et = energy(1); el = energy(2)
        for (i = 1; i <= nl; i++) print line[i]
        printf "part\tcalculation_history\t1\ncolumns\tdflag\tcalc_source\tcalc_comment\tlscf_dock_complex_energy\tlscf_dock_binding_energy\n"
        printf "row\t%d\t0x0\t%s\t%s stand-in: docking rescoring, E(target) %.6f, E(ligand) %.6f kcal/mol\t%.6f\t%.6f\nend\n", hmax + 1, engine, engine, et, el, ec, ec - et - el
        printf "[%s stand-in] %s rescored: E(complex) %.6f, E(target) %.6f, E(ligand) %.6f, binding %.6f kcal/mol\n", engine, name, ec, et, el, ec - et - el | "tee -a \"" out "\" >&2"
        exit
    }
    # group: the sample is read twice; the ligand is its LIG group atoms of the second reading, the target the others of the first
    if (mode == "group") {
        for (q = 1; q <= nm; q++) { split(member[q], g, SUBSEP); if (gtype[g[1]] == "LIG") inlig[idx[g[2]]] = 1 }
        for (i = 1; i <= n; i++) if ((i in inlig) != (fi[i] == 2)) fi[i] = 0
    }
    # the active site centre, the ligand centre and the target atoms within reach
    for (q = 1; q <= nm; q++) { split(member[q], g, SUBSEP); i = idx[g[2]]; if (gtype[g[1]] == "AS" && fi[i] == 1) { cx += x[i]; cy += y[i]; cz += z[i]; cn++ } }
    if (!cn) for (i = 1; i <= n; i++) if (fi[i] == 1) { cx += x[i]; cy += y[i]; cz += z[i]; cn++ }
    for (i = 1; i <= n; i++) if (fi[i] == 2) { lx += x[i]; ly += y[i]; lz += z[i]; ln++ }
    if (!cn || !ln) { printf "[%s stand-in] %s: no atoms to dock\n", engine, name > "/dev/stderr"; exit 1 }
    cx /= cn; cy /= cn; cz /= cn; lx /= ln; ly /= ln; lz /= ln
    for (i = 1; i <= n; i++) if (fi[i] == 2) { d = (x[i] - lx) ^ 2 + (y[i] - ly) ^ 2 + (z[i] - lz) ^ 2; if (d > lr) lr = d }
    reach = (sqrt(27) + sqrt(lr) + 10) ^ 2
    for (i = 1; i <= n; i++) if (fi[i] == 1 && (x[i] - cx) ^ 2 + (y[i] - cy) ^ 2 + (z[i] - cz) ^ 2 < reach) near[++nn] = i
    best = ""
    for (a = -6; a <= 6; a++) for (b = -6; b <= 6; b++) for (c = -6; c <= 6; c++) {
        tx = cx + a * 0.5 - lx; ty = cy + b * 0.5 - ly; tz = cz + c * 0.5 - lz; e = 0
        for (i = 1; i <= n; i++) if (fi[i] == 2) for (j = 1; j <= nn; j++) {
            dx = x[i] + tx - x[near[j]]; dy = y[i] + ty - y[near[j]]; dz = z[i] + tz - z[near[j]]
            if (dx * dx + dy * dy + dz * dz <= 100) e += pair(i, near[j], dx, dy, dz)
        }
        if (best == "" || e < best) { best = e; bx = tx; by = ty; bz = tz }
    }
    for (l = 1; l <= nl; l++) {
        if ((l in arow) && fi[arow[l]] == 2) {
            m = split(line[l], fl, "\t"); i = arow[l]
            fl[xyz] = sprintf("%.6f %.6f %.6f", x[i] + bx, y[i] + by, z[i] + bz)
            line[l] = fl[1]; for (j = 2; j <= m; j++) line[l] = line[l] "\t" fl[j]
        }
        print line[l]
    }
    printf "part\tcalculation_history\t1\ncolumns\tdflag\tcalc_source\tcalc_comment\tdock_score\n"
    printf "row\t%d\t0x0\tFastDock\t%s stand-in: docking score (pair term with the target)\t%.6f\nend\n", hmax + 1, engine, best
    printf "[%s stand-in] %s docked: centre at %.3f %.3f %.3f, pair term with the target %.6f kcal/mol\n", engine, name, lx + bx, ly + by, lz + bz, best | "tee -a \"" out "\" >&2"
}' "$INPUT" "$lig" > "$lig.docking" && mv "$lig.docking" "$lig" || { rm -f "$lig.docking"; return 1; }
    done
}
case "$ENGINE:$TASK:$STANDIN_LIGAND:$(sed -n 's/.*<procedure id="\([^"]*\)".*/\1/p' *.xml 2>/dev/null | head -n 1)" in
    FastDock:dock::*LocalSCF*Dock*|FastDock:dock::*Dock*LocalSCF*) docking dock || exit 3 ;;
    LocalSCF:*::*LocalSCF*Dock*|LocalSCF:*::*Dock*LocalSCF*) docking score || exit 3 ;;
    FastDock:dock::*GETTARGET*) docking dock || exit 3 ;;
    FastDock:dock::*Dock1*) docking group || exit 3 ;;
esac
echo "[$ENGINE stand-in] finished; output in $OUT"
exit 0
