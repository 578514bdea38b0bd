"""Stand-in for the DeePMD plug-in's run_ase.py (outside code no registry serves).

Converts the Quantum ESPRESSO SCF outputs (*.scf.out) of the current folder into DeePMD-kit's raw
training data in that folder: type.raw and type_map.raw (the atoms' types, in the order of the
elements' first appearance), and one line a structure in box.raw, coord.raw (Angstrom),
energy.raw (eV) and force.raw (eV/Angstrom). ASE reads the outputs. Prints the type mapping as
"Atom type mapping: {'O': 0, 'H': 1}".
"""
import glob
import sys

import ase.io
import numpy as np

outputs = sorted(glob.glob("*.scf.out"))
if not outputs:
    print("no *.scf.out in this folder", file=sys.stderr)
    sys.exit(1)
frames = [ase.io.read(name, format="espresso-out") for name in outputs]
symbols = frames[0].get_chemical_symbols()
for name, atoms in zip(outputs, frames):
    if atoms.get_chemical_symbols() != symbols:
        print("%s holds other atoms than %s" % (name, outputs[0]), file=sys.stderr)
        sys.exit(1)
type_map = {}
for s in symbols:
    type_map.setdefault(s, len(type_map))
np.savetxt("type.raw", [type_map[s] for s in symbols], fmt="%d")
with open("type_map.raw", "w") as f:
    f.write("\n".join(type_map) + "\n")
np.savetxt("box.raw", [atoms.cell.array.ravel() for atoms in frames])
np.savetxt("coord.raw", [atoms.positions.ravel() for atoms in frames])
np.savetxt("energy.raw", [atoms.get_potential_energy() for atoms in frames])
np.savetxt("force.raw", [atoms.get_forces().ravel() for atoms in frames])
print("%d structure(s) of %d atoms converted to raw data" % (len(frames), len(symbols)))
print("Atom type mapping: %s" % type_map)
