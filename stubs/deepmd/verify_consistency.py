"""Stand-in for the DeePMD plug-in's verify_consistency.py (outside code no registry serves).

Checks the training workbook (--project) against the ASE database (--db): every sample of the
workbook has its file and its row, the row holds as many atoms as the sample, a sample with a
Quantum ESPRESSO SCF output (<sample>.io/<sample>.scf.out) has its DFT result
stored and one without has none, and every row that remains in the training set belongs to a
sample of the workbook. Prints each inconsistency and a summary; exits with 0 when all is
consistent, 1 when not, 2 when the database cannot be read. The work is ASE's (ase.db).
"""
import argparse
import json
import os
import sys

import ase.db

parser = argparse.ArgumentParser()
parser.add_argument("--db", required=True)
parser.add_argument("--project", required=True)
args = parser.parse_args()

if not os.path.isfile(args.db):
    print("no ASE database %s" % args.db, file=sys.stderr)
    sys.exit(2)
with open(args.project) as f:
    workbook = json.load(f)
folder = os.path.dirname(os.path.abspath(args.project))
db = ase.db.connect(args.db)
rows = {row.id: row for row in db.select()}


def atom_count(csf):
    """The row count of the "atom" part of a chemical sample file."""
    with open(csf) as f:
        for line in f:
            words = line.split("\t")
            if words[0] == "part" and words[1] == "atom":
                return int(words[2])
    return 0


problems = []
samples = workbook.get("trainingSamples", []) + workbook.get("validationSamples", [])
for sample in samples:
    row_id = sample["aseDBRowID"]
    csf = os.path.join(folder, sample["relativePath"])
    row = rows.get(row_id)
    if not os.path.isfile(csf):
        problems.append("row %d: sample file %s is missing" % (row_id, sample["relativePath"]))
    if row is None:
        problems.append("row %d of %s is missing from the database" % (row_id, sample["relativePath"]))
        continue
    if os.path.isfile(csf) and atom_count(csf) != row.natoms:
        problems.append("row %d holds %d atoms, %s %d" % (row_id, row.natoms, sample["relativePath"], atom_count(csf)))
    core = os.path.splitext(csf)[0]
    calculated = os.path.isfile(os.path.join(core + ".io", os.path.basename(core) + ".scf.out"))
    if calculated != (row.get("energy") is not None):
        problems.append("row %d: %s" % (row_id, "SCF output not stored" if calculated else "DFT result without SCF output"))
known = {sample["aseDBRowID"] for sample in samples}
for row_id, row in rows.items():
    if row_id not in known and row.get("remain", True):
        problems.append("row %d remains in the training set but belongs to no sample of the workbook" % row_id)
for problem in problems:
    print(problem)
print("%d sample(s), %d row(s): %s" % (len(samples), len(rows),
                                        "consistent" if not problems else "%d inconsistencies" % len(problems)))
sys.exit(1 if problems else 0)
