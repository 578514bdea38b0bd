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
#     down the gradient of that energy for a few steps and writes the coordinates back into the
#     .csf (the real engines return the optimized sample the same way);
#   - writes <input base>.out with the energies and ends with code 0 (code 1 on a missing input).
#   - a file named STOP in the work folder ends the run early (stop and return files).
# Other inputs (maps, engine input files) are only listed in the output.

ENGINE="$1"
SETTINGS="$2"
INPUT="$3"
PROCS="${4:-1}"

echo "[$ENGINE stand-in] started with settings '$SETTINGS', input '$INPUT', $PROCS process(es)"
if [ -z "$INPUT" ] || [ ! -f "$INPUT" ]; then
    echo "[$ENGINE stand-in] input file not found: '$INPUT'" >&2
    exit 1
fi
BASE="${INPUT%.*}"
OUT="$BASE.out"
TASK=optimize
STEPS=20
if [ -n "$SETTINGS" ] && [ -f "$SETTINGS" ]; then
    echo "[$ENGINE stand-in] settings:"
    sed 's/^/    /' "$SETTINGS"
    t=$(sed -n 's/^[[:space:]]*task[[:space:]]*=[[:space:]]*//p' "$SETTINGS" | head -n 1)
    [ -n "$t" ] && TASK="$t"
    s=$(sed -n 's/^[[:space:]]*max_iterations[[:space:]]*=[[:space:]]*//p' "$SETTINGS" | head -n 1)
    [ -n "$s" ] && STEPS="$s"
fi

{
    echo "$ENGINE stand-in output (not a real $ENGINE calculation)"
    echo "input: $INPUT"
    echo "task: $TASK"
    date
} > "$OUT"

case "$INPUT" in
    *.csf|*.CSF) ;;
    *)
        echo "[$ENGINE stand-in] input is not a chemical sample; nothing computed" | tee -a "$OUT"
        exit 0 ;;
esac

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
function step(   i, b, a1, a2, dx, dy, dz, d, f, j, id) {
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
    for (j = 1; j <= n; j++) {
        id = atomids[j]
        x[id] -= lr * gx[id]; y[id] -= lr * gy[id]; z[id] -= lr * gz[id]
    }
}
END {
    e0 = energy()
    printf "atoms: %d, bonds: %d\n", n, nb >> out
    printf "iteration 0: E = %.6f kcal/mol\n", e0 >> out
    printf "[%s stand-in] %d atoms, %d bonds, E = %.6f kcal/mol\n", engine, n, nb, e0 > "/dev/stderr"
    for (s = 1; s <= steps; s++) {
        if (system("test -f STOP") == 0) { print "stop requested" >> out; break }
        step()
        e = energy()
        printf "iteration %d: E = %.6f kcal/mol\n", s, e >> out
        printf "[%s stand-in] iteration %d E = %.6f\n", engine, s, e > "/dev/stderr"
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
