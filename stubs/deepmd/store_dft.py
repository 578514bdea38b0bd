"""Stand-in for the DeePMD plug-in's store_dft.py (outside code no registry serves).

Stores the DFT results of the training workbook's samples in the ASE database: for each training
and validation sample of the workbook (--json-file, its rows in aseDBRowID) whose Quantum ESPRESSO
SCF output (<sample>.io/<sample>.scf.out) is there, ASE reads the
output (structure, cell, energy, forces) and the row of the database (--db-path) is updated with it.
"""
import argparse
import json
import os
import sys

import ase.db
import ase.io

parser = argparse.ArgumentParser()
parser.add_argument("--json-file", required=True)
parser.add_argument("--db-path", required=True)
args = parser.parse_args()

with open(args.json_file) as f:
    workbook = json.load(f)
folder = os.path.dirname(os.path.abspath(args.json_file))
if not os.path.isfile(args.db_path):
    print("no ASE database %s" % args.db_path, file=sys.stderr)
    sys.exit(2)
db = ase.db.connect(args.db_path)
stored = missing = 0
for sample in workbook.get("trainingSamples", []) + workbook.get("validationSamples", []):
    core = os.path.splitext(os.path.join(folder, sample["relativePath"]))[0]
    # the program brings the QE results back into the sample's .io folder
    scf_out = os.path.join(core + ".io", os.path.basename(core) + ".scf.out")
    if not os.path.isfile(scf_out):
        print("no SCF output for row %d: %s" % (sample["aseDBRowID"], scf_out))
        missing += 1
        continue
    atoms = ase.io.read(scf_out, format="espresso-out")
    db.update(sample["aseDBRowID"], atoms=atoms)
    print("row ID: %d energy: %.6f eV from %s" % (sample["aseDBRowID"], atoms.get_potential_energy(),
                                                   os.path.basename(scf_out)))
    stored += 1
print("stored %d DFT result(s), %d sample(s) without SCF output" % (stored, missing))
