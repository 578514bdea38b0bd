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
# DeePMD training (task = training): the work folder holds input.json and the training data;
# deepmd-train.py beside this script stands in for DeePMD-kit's "dp train" and "dp freeze"
if [ "$ENGINE" = "DeePMD" ] && [ "$TASK" = "training" ]; then
    exec /usr/bin/python3 -u "$(dirname "$0")/deepmd-train.py" input.json
fi
if [ "$TASK" != "admet" ] && { [ -z "$INPUT" ] || [ ! -f "$INPUT" ]; }; then
    echo "[$ENGINE stand-in] input file not found: '$INPUT'" >&2
    exit 1
fi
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
echo "[$ENGINE stand-in] finished; output in $OUT"
exit 0
