#!/usr/bin/python3
# Stand-in for the MD-ME molecular dynamics program and for the MD-ME Analysis program. It is NOT
# either of them; engine-standin.sh (the command of the MD-ME and MD-ME Analysis plug-ins) runs it
# in the experiment's work folder:
#
#     mdme-standin.py dynamics <settings> <sample.csf>   writes <sample>.map (and <sample>.sim), <sample>.rst
#     mdme-standin.py estimate <settings> <sample.csf> <processes>   writes MD-ME.msg
#     mdme-standin.py analysis <settings> <run.map>      writes <run>.sim, or the result of the method
#
# dynamics: reads the sample's atoms, bonds, molecules (molgroup), compounds (supergroup), MD box
#   and MD-ME conditions (part me_md_conditions: the serialized conditions object; temperature,
#   time step, run length and output interval are taken from it, 300 K, 1 fs, 10000 and 100 steps
#   without it). It moves the molecules as rigid bodies by Brownian dynamics at that temperature
#   (friction 50/ps, diffusion coefficient kT / (M friction)), at most 20 frames after the initial
#   one, and draws each molecule's velocity from the Maxwell-Boltzmann distribution, scaled to the
#   asked temperature (a velocity-scaling thermostat). Each frame holds the potential energy (a toy
#   energy: bond stretch k (r - r0)^2 with k = 300 kcal/mol/A^2 and a Lennard-Jones-like well
#   eps ((r0/r)^12 - 2 (r0/r)^6), eps = 1 kcal/mol, between atoms of different molecules at
#   their nearest periodic image within 8 A; r0 sums covalent radii), the kinetic energy of the
#   molecules, the total energy, the temperature, the ideal-gas pressure 2 Ekin / 3V, the cell
#   volume, the Cartesian atom coordinates (not wrapped into the cell) and the atoms' velocities
#   (their molecule's, in A/ps; zero in the initial frame but a restart's, whose kinetic energy,
#   temperature and pressure are those of its velocities), energies in J, pressure in Pa, in the
#   map text form of the program (com.commonplatform.dataio.WELVITIXMap). Its meta TimeStep is the
#   time step (fs) and StepIntervalForOutput the steps between frames; its Time axis has one tick
#   per frame after the initial one. When the conditions ask for the simulation file (OutputSimFile
#   YES) the same map is also written as <sample>.sim (the program reads it as a SIMMap); the
#   setting generate_map = 0 leaves the .map out. The run's last state goes into the restart file
#   <sample>.rst (text: "step <steps run so far>", "time <ps>", then "atom <id> x y z vx vy vz" in A
#   and A/ps). A restart run (a file MD-ME.rst in the work folder, as the Restart procedure puts
#   it there) starts from the positions and velocities of that file (atoms it lacks from the
#   sample): its initial frame is that state, and its steps and times go on from those it records.
# estimate (task = estimate): writes MD-ME.msg, each line a value and then its label (integers for
#   the times, the memory and the square k-space cut-off), from the sample's atoms, bonds, MD box,
#   MD-ME conditions and the processes it is given:
#   cut-off radius rc: half the box's shortest width (cell volume over the area of a face pair), at
#     most 12 A, rounded down to 0.01 A (without a box: the sample's smallest extent + 1 A);
#   Ewald parameter a = x / rc with erfc(x) = 1e-5 (1/A);
#   square k-space cut-off: the square of k = 2 a sqrt(ln 1e5) (where exp(-k^2/4a^2) = 1e-5) in
#     units of 2 pi / the longest box length, rounded up;
#   time interval: a twentieth of the period 2 pi sqrt(mu / k) of the fastest toy bond (k = 300
#     kcal/mol/A^2 as below, mu the smallest reduced mass of two bonded atoms, else the lightest
#     atom's mass), in fs to 0.01;
#   heat bath parameter: Q = g kT tau^2 in kcal/mol ps^2 with g = 3 N - 3, T the conditions'
#     initial temperature and tau = 100 estimated time intervals;
#   cost (a toy model): per step the pairs within rc (N (N - 1) / 2 times the sphere's share of the
#     cell) and N times half the k-vectors within the k-space cut-off, 1e-8 s each; CPU time =
#     that times the run's steps, rounded up; real time = CPU time / processes, rounded up; memory
#     = (72 N + 8 pairs + 16 k-vectors) bytes a process times the processes, in KB rounded up.
# analysis with a settings file named after an analysis method (<METHOD>.set, as the program's
#   Submit button writes it: MSD, PAR_RIN, DD, RG, VSC, RCF_RSD, SFF, VCF_VSD, XIN, NIN, VOR): runs
#   the program's own analyzer of that method (DiffFunc, PairFunc, ..., VoroFunc; the project's
#   build, target/) on the map with those settings, as the program's Execute and MDAnalysisAPI run
#   them, and writes each result as "<title>.<suffix>" (settings, then the curves) the way Execute
#   writes it; for VOR (the Voronoi header VoroFunc.writeSettings writes, read back by
#   VoroFunc.extractSettings) the analyzer writes its own "Voronoi<map suffix>.vor" beside the map.
# analysis otherwise: reads that map and writes the physical properties as the YAML document the program
#   reads (com.welvitix.chemicalsample.PhysicalProperties) over the frames from <start> to <end>
#   percent (settings keys start and end, 0 and 100 by default; the initial frame is left out):
#   the density from the atoms' mass and the cell volume, the cell lengths and angles, and for each
#   compound (supergroup, in the sample's order) the self-diffusion coefficient (10^-5 cm2/s, as PhysicalPropertiesAnalyzer), a sixth of
#   the slope of the mass-weighted mean squared displacement of its atoms over time.
# These are toy models, not molecular dynamics with a force field.
import base64
import math
import os
import random
import shutil
import struct
import sys
import zlib

from ase.data import atomic_masses

KB = 1.380649e-23
NA = 6.02214076e23
AMU = 1.66053907e-27
KCAL = 4184.0 / NA
FRICTION = 50.0e12  # 1/s
MAX_FRAMES = 20
RADII = {1: 0.31, 2: 0.28, 3: 1.28, 4: 0.96, 5: 0.84, 6: 0.76, 7: 0.71, 8: 0.66, 9: 0.57, 10: 0.58,
         11: 1.66, 12: 1.41, 13: 1.21, 14: 1.11, 15: 1.07, 16: 1.05, 17: 1.02, 18: 1.06, 19: 2.03,
         20: 1.76, 35: 1.20, 53: 1.39}
MASSES = [0, 1.008, 4.003, 6.94, 9.012, 10.81, 12.011, 14.007, 15.999, 18.998, 20.180, 22.990,
          24.305, 26.982, 28.085, 30.974, 32.06, 35.45, 39.948, 39.098, 40.078]


def mass(anum):
    if 0 < anum < len(MASSES):
        return MASSES[anum]
    return float(atomic_masses[anum]) if 0 < anum < len(atomic_masses) else 12.0


def settings(path):
    values = {}
    try:
        with open(path, encoding="utf-8") as f:
            for line in f:
                if "=" in line and not line.strip().startswith("#"):
                    k, v = line.split("=", 1)
                    values[k.strip()] = v.strip()
    except OSError:
        pass
    return values


# ---- the sample (CSF text: "part <name> <rows>", "columns dflag ...", "row <id> <flags> ...")
def read_csf(lines):
    parts = {}
    part = None
    for line in lines:
        f = line.rstrip("\n").split("\t")
        if f[0] == "part":
            part = {"columns": [], "rows": []}
            parts[f[1]] = part
        elif f[0] == "columns" and part is not None:
            part["columns"] = f[1:]
        elif f[0] == "row" and part is not None:
            row = {"id": f[1]}
            for i, name in enumerate(part["columns"]):
                row[name] = f[i + 2] if i + 2 < len(f) else ""
            part["rows"].append(row)
    return parts


class Sample:
    def __init__(self, lines):
        parts = read_csf(lines)
        self.ids, self.anum, self.xyz = [], {}, {}
        for row in parts.get("atom", {"rows": []})["rows"]:
            a = row["id"]
            self.ids.append(a)
            self.anum[a] = int(float(row.get("anum") or 0))
            self.xyz[a] = [float(v) for v in row["xyz_coordinates"].split()]
        self.bonds = {}
        members = {}
        group_of = {}
        for row in parts.get("connector", {"rows": []})["rows"]:
            src, dst = row.get("from", ""), row.get("to", "")
            if src.startswith("atom:") and dst.startswith("bond:"):
                self.bonds.setdefault(dst[5:], []).append(src[5:])
            elif src.startswith("molgroup:") and dst.startswith("atom:"):
                members.setdefault(src[9:], []).append(dst[5:])
            elif src.startswith("supergroup:") and dst.startswith("molgroup:"):
                group_of[dst[9:]] = src[11:]
        self.compounds = [row["id"] for row in parts.get("supergroup", {"rows": []})["rows"]]
        # molecules: the molgroups, else the bonded fragments
        self.molecules, self.compound_of = [], []
        if members:
            for g, atoms in members.items():
                self.molecules.append([a for a in atoms if a in self.xyz])
                self.compound_of.append(group_of.get(g))
        else:
            root = {a: a for a in self.ids}

            def find(a):
                while root[a] != a:
                    root[a] = root[root[a]]
                    a = root[a]
                return a
            for ends in self.bonds.values():
                if len(ends) == 2 and ends[0] in root and ends[1] in root:
                    root[find(ends[0])] = find(ends[1])
            frags = {}
            for a in self.ids:
                frags.setdefault(find(a), []).append(a)
            self.molecules = list(frags.values())
            self.compound_of = [None] * len(self.molecules)
        self.molecule_of = {a: m for m, atoms in enumerate(self.molecules) for a in atoms}
        box = parts.get("md_box", {"rows": []})["rows"]
        crystal = parts.get("crystal", {"rows": []})["rows"]
        self.cell = None
        if box and box[0].get("BoxLengths"):
            self.cell = [float(v) for v in box[0]["BoxLengths"].split()] + \
                [float(v) for v in (box[0].get("BoxAngles") or "90 90 90").split()]
        elif crystal and crystal[0].get("a"):
            self.cell = [float(crystal[0][k]) for k in ("a", "b", "c", "alpha", "beta", "gamma")]
        conditions = parts.get("me_md_conditions", {"rows": []})["rows"]
        self.conditions = {}
        if conditions and conditions[0].get("Conditions"):
            self.conditions = JavaStream(base64.b64decode(conditions[0]["Conditions"])).read_object() or {}

    def mass_of(self, atoms):
        return sum(mass(self.anum[a]) for a in atoms)


def cell_vectors(cell):
    a, b, c, al, be, ga = cell
    al, be, ga = (math.radians(v) for v in (al, be, ga))
    cx = c * math.cos(be)
    cy = c * (math.cos(al) - math.cos(be) * math.cos(ga)) / math.sin(ga)
    cz = math.sqrt(max(c * c - cx * cx - cy * cy, 0.0))
    return [[a, 0.0, 0.0], [b * math.cos(ga), b * math.sin(ga), 0.0], [cx, cy, cz]]


def volume(h):
    (a1, a2, a3), (b1, b2, b3), (c1, c2, c3) = h
    return abs(a1 * (b2 * c3 - b3 * c2) - a2 * (b1 * c3 - b3 * c1) + a3 * (b1 * c2 - b2 * c1))


# ---- the MD-ME conditions: a Java object serialization stream (java.io.ObjectOutputStream's
# format); objects are read into dicts of their fields, enums into their constant names
class JavaStream:
    def __init__(self, data):
        self.d, self.p, self.handles = data, 4, []  # after the magic number and version

    def take(self, n):
        v = self.d[self.p:self.p + n]
        self.p += n
        return v

    def u(self, fmt):
        size = struct.calcsize(fmt)
        return struct.unpack(">" + fmt, self.take(size))[0]

    def utf(self, long_=False):
        return self.take(self.u("q" if long_ else "H")).decode("utf-8", "replace")

    def new_handle(self, obj):
        self.handles.append(obj)
        return len(self.handles) - 1

    def read_object(self):
        tc = self.u("B")
        if tc == 0x70:
            return None
        if tc == 0x71:
            return self.handles[self.u("i") - 0x7E0000]
        if tc == 0x72:
            name, _ = self.utf(), self.u("q")
            desc = {"name": name}
            self.new_handle(desc)
            desc["flags"] = self.u("B")
            fields = []
            for _ in range(self.u("H")):
                code, fname = chr(self.u("B")), self.utf()
                if code in "[L":
                    self.read_object()
                fields.append((code, fname))
            desc["fields"] = fields
            self.skip_annotation()
            desc["super"] = self.read_object()
            return desc
        if tc == 0x73:
            desc = self.read_object()
            obj = {"__class__": desc["name"]}
            self.new_handle(obj)
            chain = []
            while desc is not None:
                chain.insert(0, desc)
                desc = desc["super"]
            for c in chain:
                if c["flags"] & 0x04:
                    self.skip_annotation()
                    continue
                for code, fname in c["fields"]:
                    obj[fname] = self.value(code)
                if c["flags"] & 0x01:
                    self.skip_annotation()
            return obj
        if tc in (0x74, 0x7C):
            s = self.utf(tc == 0x7C)
            self.new_handle(s)
            return s
        if tc == 0x75:
            desc = self.read_object()
            arr = []
            self.new_handle(arr)
            code = desc["name"][1]
            for _ in range(self.u("i")):
                arr.append(self.value(code))
            return arr
        if tc == 0x7E:
            self.read_object()
            h = self.new_handle(None)
            self.handles[h] = self.read_object()
            return self.handles[h]
        if tc == 0x76:
            desc = self.read_object()
            self.new_handle(desc)
            return desc
        raise ValueError("unexpected serialization code 0x%02x" % tc)

    def skip_annotation(self):
        while True:
            tc = self.d[self.p]
            if tc == 0x78:
                self.p += 1
                return
            if tc == 0x77:
                self.p += 1
                self.take(self.u("B"))
            elif tc == 0x7A:
                self.p += 1
                self.take(self.u("i"))
            else:
                self.read_object()

    def value(self, code):
        fmt = {"B": "b", "C": "H", "D": "d", "F": "f", "I": "i", "J": "q", "S": "h", "Z": "?"}.get(code)
        return self.u(fmt) if fmt else self.read_object()


# ---- dynamics
def toy_energy(s, pos, h):
    """Bond stretch plus the pair well (kcal/mol) at the atom positions pos."""
    e = 0.0
    for ends in s.bonds.values():
        if len(ends) == 2 and ends[0] in pos and ends[1] in pos:
            r = math.dist(pos[ends[0]], pos[ends[1]])
            r0 = RADII.get(s.anum[ends[0]], 0.77) + RADII.get(s.anum[ends[1]], 0.77)
            e += 300.0 * (r - r0) ** 2
    inv = None
    if h is not None:
        # fractional offsets from the inverse cell (rows a, b, c)
        (a1, a2, a3), (b1, b2, b3), (c1, c2, c3) = h
        det = a1 * (b2 * c3 - b3 * c2) - a2 * (b1 * c3 - b3 * c1) + a3 * (b1 * c2 - b2 * c1)
        inv = [[(b2 * c3 - b3 * c2) / det, (a3 * c2 - a2 * c3) / det, (a2 * b3 - a3 * b2) / det],
               [(b3 * c1 - b1 * c3) / det, (a1 * c3 - a3 * c1) / det, (a3 * b1 - a1 * b3) / det],
               [(b1 * c2 - b2 * c1) / det, (a2 * c1 - a1 * c2) / det, (a1 * b2 - a2 * b1) / det]]
    ids = s.ids
    for i in range(len(ids)):
        pi, mi = pos[ids[i]], s.molecule_of[ids[i]]
        ri = RADII.get(s.anum[ids[i]], 0.77)
        for j in range(i + 1, len(ids)):
            if s.molecule_of[ids[j]] == mi:
                continue
            d = [pi[k] - pos[ids[j]][k] for k in range(3)]
            if inv is not None:
                f = [sum(d[k] * inv[k][m] for k in range(3)) for m in range(3)]
                f = [v - round(v) for v in f]
                d = [sum(f[k] * h[k][m] for k in range(3)) for m in range(3)]
            r2 = d[0] * d[0] + d[1] * d[1] + d[2] * d[2]
            if r2 > 64.0 or r2 < 1e-8:
                continue
            r02 = (ri + RADII.get(s.anum[ids[j]], 0.77)) ** 2
            q = (r02 / max(r2, 0.64 * r02)) ** 3  # the wall is capped within 0.8 r0
            e += q * q - 2 * q
    return e


def dynamics(settings_file, path):
    base = path.rsplit(".", 1)[0]
    with open(path, encoding="utf-8") as f:
        lines = f.readlines()
    s = Sample(lines)
    c = s.conditions
    temperature = float((c.get("m_temperature") or {}).get("m_initialValue", 300.0))
    time_step = float(c.get("m_timeStep", 1.0))  # fs
    run = int(c.get("m_lengthOfRun", 10000))
    interval = int(c.get("m_stepIntervalForOutput", 100)) or 1
    frames = max(1, min(MAX_FRAMES, run // interval))
    steps_per_frame = max(1, run // frames)
    dt = steps_per_frame * time_step * 1e-15  # s between frames
    h = cell_vectors(s.cell) if s.cell else None
    vol = volume(h) if h else 0.0
    restart = {}
    step0, time0, rst = 0, 0.0, ""
    if os.path.isfile("MD-ME.rst"):  # a restart run: go on from the last state of the previous one
        with open("MD-ME.rst", encoding="utf-8") as f:
            rst = f.read()
        for t in (l.split() for l in rst.splitlines()):
            if t and t[0] == "step":
                step0 = int(t[1])
            elif t and t[0] == "time":
                time0 = float(t[1])
            elif t and t[0] == "atom":
                restart[t[1]] = [float(v) for v in t[2:8]]
    rng = random.Random(zlib.crc32(("%s%r%s" % ("".join(lines), temperature, rst)).encode("utf-8")))
    kt = KB * temperature
    pos = {a: list(restart[a][:3]) if a in restart else list(s.xyz[a]) for a in s.ids}
    nmol = len(s.molecules)
    print("[1] MD-MEComputeEngine (stand-in, not the real MD-ME): %d atoms, %d molecules, %.2f K, "
          "%d frames of %d steps of %.3f fs" % (len(s.ids), nmol, temperature, frames, steps_per_frame, time_step))
    rows = []
    e0 = toy_energy(s, pos, h) * KCAL
    k0 = sum(0.5 * s.mass_of([a]) * AMU * sum((x * 100) ** 2 for x in restart[a][3:6]) for a in s.ids if a in restart)
    rows.append([e0, k0, e0 + k0, 2 * k0 / (3 * nmol * KB) if nmol else 0.0, 2 * k0 / (3 * vol * 1e-30) if vol > 0 else 0.0, vol]
                + [v for a in s.ids for v in pos[a]]
                + [v for a in s.ids for v in (restart[a][3:6] if a in restart else [0.0] * 3)])
    for n in range(1, frames + 1):
        ekin = 0.0
        vel = []
        for atoms in s.molecules:
            m = s.mass_of(atoms) * AMU
            sigma = math.sqrt(kt / m)  # m/s
            vel.append([rng.gauss(0.0, sigma) for _ in range(3)])
            ekin += 0.5 * m * sum(v * v for v in vel[-1])
        scale = math.sqrt(1.5 * nmol * kt / ekin) if ekin > 0 else 0.0  # the thermostat
        ekin = 0.0
        for atoms, v in zip(s.molecules, vel):
            m = s.mass_of(atoms) * AMU
            ekin += 0.5 * m * sum((x * scale) ** 2 for x in v)
            step = math.sqrt(2 * kt / (m * FRICTION) * dt) * 1e10  # A
            shift = [rng.gauss(0.0, step) for _ in range(3)]
            for a in atoms:
                for k in range(3):
                    pos[a][k] += shift[k]
        t = 2 * ekin / (3 * nmol * KB) if nmol else 0.0
        epot = toy_energy(s, pos, h) * KCAL
        pressure = 2 * ekin / (3 * vol * 1e-30) if vol > 0 else 0.0
        rows.append([epot, ekin, epot + ekin, t, pressure, vol] + [v for a in s.ids for v in pos[a]]
                    + [x * scale * 0.01 for a in s.ids for x in vel[s.molecule_of[a]]])  # m/s -> A/ps
        print("[5] Step number %9d out of %9d" % (n * steps_per_frame, frames * steps_per_frame))
        print("   %.6f   %.6e   %.6e   %.6e" % (t, pressure, vol, (epot + ekin) * NA / 4184.0))
        sys.stdout.flush()
    csf = [l.rstrip("\n") for l in lines] + ["part\tcalculation\t1", "columns\tdflag", "row\t1\t0x0", "end"]
    with open(base + ".map", "w", encoding="utf-8") as out:
        out.write("WELVITIXMAP\t1\nsource\tCACHE\n")
        meta = {"TimeStep": time_step, "InitialConfig": "true", "LatticeCoordinates": "false",
                "StartStepForOutput": step0 + steps_per_frame, "StepIntervalForOutput": steps_per_frame, "Temperature": temperature,
                "NAtom": len(s.ids)}
        if s.cell:
            meta.update({"MDBoxA": s.cell[0], "MDBoxB": s.cell[1], "MDBoxC": s.cell[2], "MDBoxAlpha": s.cell[3],
                         "MDBoxBeta": s.cell[4], "MDBoxGamma": s.cell[5], "Vol": vol,
                         "H": " ".join(repr(v) for r in h for v in r)})
        for k, v in meta.items():
            out.write("meta\t%s\t%s\n" % (k, v))
        end = time0 + frames * steps_per_frame * time_step / 1000.0
        out.write("axis\tTime\tps\t%r\t%d\t%r\tfalse\n" % (time0 + dt * 1e12, frames, end))
        for name, unit in (("Potential Energy", "J"), ("Kinetic Energy", "J"), ("Total Energy", "J"),
                           ("Temperature", "K"), ("Pressure", "Pa"), ("Volume", "angstrom^3")):
            out.write("dependent\tcalculation\t%s\t1\t1\t%s\n" % (name, unit))
        out.write("dependent\tatom\txyz_coordinates\t%s\t3\tangstrom\n" % ",".join(s.ids))
        out.write("dependent\tatom\tvelocity\t%s\t3\tAngstrom/ps\n" % ",".join(s.ids))
        out.write("sample\t%d\n" % len(csf))
        out.write("\n".join(csf) + "\n")
        for r in rows:
            out.write("frame\t" + "\t".join(repr(v) for v in r) + "\n")
    written = [base + ".map"]
    n = len(s.ids)
    with open(base + ".rst", "w", encoding="utf-8") as out:  # the last state, for a restart
        out.write("MD-ME stand-in restart file of %s\nstep %d\ntime %r\n" % (path, step0 + frames * steps_per_frame, end))
        for i, a in enumerate(s.ids):
            out.write("atom %s %s\n" % (a, " ".join(repr(v) for v in rows[-1][6 + 3 * i:9 + 3 * i] + rows[-1][6 + 3 * n + 3 * i:9 + 3 * n + 3 * i])))
    if c.get("m_outputSimFile") == "YES":  # the conditions ask for the simulation map: the same frames
        shutil.copyfile(base + ".map", base + ".sim")
        written.append(base + ".sim")
    if settings(settings_file).get("generate_map") == "0":  # the settings ask for no .map
        os.remove(written.pop(0))
    print("[MD-ME stand-in] %d frames at %.2f K written to %s and %s.rst%s" % (frames, temperature, ", ".join(written), base,
          " (restarted at step %d, %r ps)" % (step0, time0) if rst else ""))


# ---- estimate
def estimate(settings_file, path, processes):
    with open(path, encoding="utf-8") as f:
        s = Sample(f.readlines())
    n = len(s.ids)
    c = s.conditions
    temperature = float((c.get("m_temperature") or {}).get("m_initialValue", 300.0))
    run = int(c.get("m_lengthOfRun", 10000))
    if s.cell:
        h = cell_vectors(s.cell)
        vol = volume(h)
        widths = [vol / math.sqrt(sum(v * v for v in cross(h[(i + 1) % 3], h[(i + 2) % 3]))) for i in range(3)]
        longest = max(s.cell[:3])
    else:
        ext = [max(s.xyz[a][k] for a in s.ids) - min(s.xyz[a][k] for a in s.ids) + 1.0 for k in range(3)] if n else [1.0] * 3
        vol, widths, longest = ext[0] * ext[1] * ext[2], [2 * v for v in ext], max(ext)
    rc = math.floor(min(12.0, min(widths) / 2) * 100) / 100
    lo, hi = 0.0, 10.0  # erfc(x) = 1e-5
    for _ in range(100):
        mid = (lo + hi) / 2
        lo, hi = (mid, hi) if math.erfc(mid) > 1e-5 else (lo, mid)
    alpha = lo / rc
    kmax = 2 * alpha * math.sqrt(math.log(1e5))
    nk = kmax * longest / (2 * math.pi)
    ksq = math.ceil(nk * nk)
    mu = [mass(s.anum[e[0]]) * mass(s.anum[e[1]]) / (mass(s.anum[e[0]]) + mass(s.anum[e[1]]))
          for e in s.bonds.values() if len(e) == 2 and e[0] in s.anum and e[1] in s.anum]
    mu = min(mu) if mu else min((mass(s.anum[a]) for a in s.ids), default=12.0)
    k = 300.0 * KCAL * 1e20  # J/m^2
    step = round(2 * math.pi * math.sqrt(mu * AMU / k) * 1e15 / 20, 2)  # fs
    tau = 100 * step * 1e-3  # ps
    heat_bath = (3 * n - 3) * KB * temperature / KCAL * tau * tau  # kcal/mol ps^2
    pairs = n * (n - 1) / 2 * min(1.0, 4 / 3 * math.pi * rc ** 3 / vol)
    kvectors = 4 / 3 * math.pi * nk ** 3 / 2
    cpu = math.ceil(run * (pairs + n * kvectors) * 1e-8)
    real = math.ceil(cpu / max(1, processes))
    memory = math.ceil((72 * n + 8 * pairs + 16 * kvectors) * max(1, processes) / 1024)
    lines = [(cpu, "ESTIMATED REQUIRED CPU TIME (SEC)"), (real, "ESTIMATED REQUIRED REAL TIME (SEC)"),
             (memory, "ESTIMATED REQUIRED MEMORY SIZE (KB)"), ("%.2f" % step, "ESTIMATED TIME INTERVAL (FS)"),
             ("%.6g" % heat_bath, "ESTIMATED HEAT BATH PARAMETER (KCAL/MOL PS^2)"),
             ("%.2f" % rc, "ESTIMATED CUT-OFF RADIUS (A)"), (ksq, "ESTIMATED SQUARE K-SPACE CUT-OFF"),
             ("%.6f" % alpha, "ESTIMATED EWALD PARAMETER (1/A)")]
    with open("MD-ME.msg", "w", encoding="utf-8") as out:
        out.write(" MD-ME stand-in estimate for %s: %d atoms, %d steps, %d process(es)\n" % (path, n, run, processes))
        for value, label in lines:
            out.write("%14s  %s\n" % (value, label))
    print("[MD-ME stand-in] estimate written to MD-ME.msg: " + "; ".join("%s %s" % (l, v) for v, l in lines))


def cross(u, v):
    return [u[1] * v[2] - u[2] * v[1], u[2] * v[0] - u[0] * v[2], u[0] * v[1] - u[1] * v[0]]


# ---- analysis
# the program's analyzer of each method the Submit button names (com.welvitix.workspace.md.analysis)
ANALYZERS = {"MSD": "DiffFunc", "PAR_RIN": "PairFunc", "DD": "DensityDistributionFunc", "RG": "RadiusOfGyration",
             "VSC": "ViscFunc", "RCF_RSD": "RacfFunc", "SFF": "SffFunc", "VCF_VSD": "VacfFunc",
             "XIN": "InterferenceFunction", "NIN": "InterferenceFunction", "VOR": "VoroFunc"}
# runs it on the map with the settings file (its parseSettings) and writes each result as Execute does
ANALYZER_RUN = """
import com.commonplatform.dataio.WELVITIXMap;
import com.welvitix.Util;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.jfreeproxy.AnalysisXYResult;
import com.welvitix.workspace.md.analysis.AnalysisXYResultReader;
import com.welvitix.workspace.md.analysis.IAnalyzerXY;
import com.welvitix.workspace.md.analysis.VoroFunc;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Constructor;
import javax.xml.parsers.DocumentBuilderFactory;

public class RunAnalyzer {
    public static void main(String[] args) throws Exception {
        Class<?> type = Class.forName("com.welvitix.workspace.md.analysis." + args[0]);
        if (type == VoroFunc.class) { // its settings are the header of its XML result; it writes the .vor
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            VoroFunc voronoi = new VoroFunc(new WELVITIXMap(new File(args[2])),
                    VoroFunc.extractSettings(factory.newDocumentBuilder().parse(new File(args[1]))));
            voronoi.calc((step, total, note) -> true);
            System.out.println("[MD-ME Analysis stand-in] Voronoi of " + args[2] + " written to " + voronoi.getResultFile().getName());
            return;
        }
        Object settings;
        try (BufferedReader br = new BufferedReader(new FileReader(args[1]))) {
            settings = type.getMethod("parseSettings", BufferedReader.class).invoke(null, br);
        }
        IMap map = new WELVITIXMap(new File(args[2]));
        IAnalyzerXY analyzer = null;
        for (Constructor<?> c : type.getConstructors()) {
            if (c.getParameterCount() == 2 && c.getParameterTypes()[1].isInstance(settings)) {
                analyzer = (IAnalyzerXY) c.newInstance(map, settings);
            }
        }
        map.reset();
        analyzer.calc((step, total, note) -> true);
        map.close();
        AnalysisXYResultReader writer = new AnalysisXYResultReader();
        for (AnalysisXYResult result : analyzer.getResults()) {
            File file = Util.createUniqueFile(new File(result.getTitle()).getAbsoluteFile(), result.getResultFileExtension());
            writer.write(analyzer, result, file);
            System.out.println("[MD-ME Analysis stand-in] " + analyzer.getDescription() + " of " + args[2] + " written to " + file.getName());
        }
    }
}
"""


def run_analyzer(name, settings_file, path):
    import glob
    import subprocess
    import tempfile
    target = os.path.join(os.path.dirname(os.path.realpath(__file__)), "..", "..", "target")
    jars = glob.glob(os.path.join(target, "*.jar"))
    cp = jars[0] if jars else os.pathsep.join([os.path.join(target, "classes"), os.path.join(target, "lib", "*")])
    with tempfile.TemporaryDirectory() as tmp:
        source = os.path.join(tmp, "RunAnalyzer.java")
        with open(source, "w", encoding="utf-8") as f:
            f.write(ANALYZER_RUN)
        code = subprocess.call(["java", "-Djava.awt.headless=true", "-cp", cp, source, name, settings_file, path])
    if code != 0:
        sys.exit("[MD-ME Analysis stand-in] the analyzer %s ended with code %d" % (name, code))


def analysis(settings_file, path):
    base = path.rsplit(".", 1)[0]
    method = os.path.basename(settings_file or "").rsplit(".", 1)[0]
    if method in ANALYZERS:
        return run_analyzer(ANALYZERS[method], settings_file, path)
    opts = settings(settings_file)
    start, end = float(opts.get("start") or 0), float(opts.get("end") or 100)
    meta, deps, csf, frames = {}, [], [], []
    with open(path, encoding="utf-8") as f:
        it = iter(f)
        for line in it:
            t = line.rstrip("\n").split("\t")
            if t[0] == "meta":
                meta[t[1]] = t[2]
            elif t[0] == "dependent":
                deps.append((t[2], len(t[3].split(",")) * int(t[4])))
            elif t[0] == "sample":
                csf = [next(it) for _ in range(int(t[1]))]
            elif t[0] == "frame":
                frames.append([float(v) for v in t[1:]])
    s = Sample(csf)
    offset, o = {}, 0
    for name, n in deps:
        offset[name] = o
        o += n
    first = 1 if meta.get("InitialConfig") == "true" else 0
    n = len(frames) - first
    lo = int(round(n * start / 100.0)) + first
    hi = max(int(round(n * end / 100.0)) + first, lo + 1)
    window = frames[lo:hi]
    total_mass = s.mass_of(s.ids)
    props = {}
    if s.cell:
        vol = volume(cell_vectors(s.cell))
        props["density"] = total_mass / NA / (vol * 1e-24)
        for k, v in zip(("a", "b", "c", "alpha", "beta", "gamma"), s.cell):
            props[k] = v
    dt = float(meta.get("TimeStep", 1.0)) * int(meta.get("StepIntervalForOutput", 1))  # fs between frames
    xyz = offset.get("xyz_coordinates")
    diffusion = []
    for comp in s.compounds:
        atoms = [a for m, mol in enumerate(s.molecules) if s.compound_of[m] == comp for a in mol]
        idx = {a: i for i, a in enumerate(s.ids)}
        w = sum(mass(s.anum[a]) for a in atoms)
        ts, msd = [], []
        for i, fr in enumerate(window):
            d = 0.0
            for a in atoms:
                p = xyz + 3 * idx[a]
                d += mass(s.anum[a]) * sum((fr[p + k] - window[0][p + k]) ** 2 for k in range(3))
            ts.append(i * dt)
            msd.append(d / w if w else 0.0)
        if len(ts) > 1 and xyz is not None:
            mt, mm = sum(ts) / len(ts), sum(msd) / len(msd)
            slope = sum((x - mt) * (y - mm) for x, y in zip(ts, msd)) / sum((x - mt) ** 2 for x in ts)
            diffusion.append(slope / 6.0 * 1e4)  # A^2/fs -> 10^-5 cm^2/s
        else:
            diffusion.append(float("nan"))
    with open(base + ".sim", "w", encoding="utf-8") as out:
        out.write("!com.welvitix.chemicalsample.PhysicalProperties\n")
        for k in ("density", "a", "b", "c", "alpha", "beta", "gamma"):
            if k in props:
                out.write("%s: %r\n" % (k, props[k]))
        if diffusion:
            out.write("selfDiffusionCoefficient:\n")
            for v in diffusion:
                out.write("- %r\n" % v)
    print("[MD-ME Analysis stand-in] frames %d to %d of %s: %s; self-diffusion %s" % (
        lo, lo + len(window) - 1, path, ", ".join("%s %.6g" % kv for kv in props.items()), diffusion))


if __name__ == "__main__":
    if sys.argv[1] == "estimate":
        estimate(sys.argv[2], sys.argv[3], int(sys.argv[4]) if len(sys.argv) > 4 else 1)
    else:
        (dynamics if sys.argv[1] == "dynamics" else analysis)(sys.argv[2], sys.argv[3])
