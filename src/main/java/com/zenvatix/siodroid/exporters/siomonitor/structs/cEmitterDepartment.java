package com.zenvatix.siodroid.exporters.siomonitor.structs;

/**
 * Gson maps fields by exact name. Nombre holds one entry per language. Reset is kept as text in
 * the sample's "01/01" form.
 */
public class cEmitterDepartment {
/*

      {
      "Codigo": "PR",
      "Nombre": [
        {
          "Idioma": "ES",
          "Texto": "Primer plato"
        }
      ],
      "NumberDepartment": 5,
      "TurnNumber": 5,
      "Reset": "01/01",
      "IdDepartment": 10,
      "UpdatedAt": "2022-10-28T00:00:00",
      "CreatedAt": "0001-01-01T00:00:00"
    }
 */
    public String Codigo;
    public cGenericMultilanguage[] Nombre;
    public Integer NumberDepartment;
    public Integer TurnNumber;
    public String Reset;
    public Integer IdDepartment;
    public String UpdatedAt;
    public String CreatedAt;
}
