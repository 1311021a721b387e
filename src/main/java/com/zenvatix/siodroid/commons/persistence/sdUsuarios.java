/*
 * Wraps a list of sdUsuario records together with an as_of string. The getter returns the stored
 * list reference itself, and both fields stay null until set.
 */
package com.zenvatix.siodroid.commons.persistence;

import java.util.List;

public class sdUsuarios {
    private String as_of ;
    private List<sdUsuario> usuarios;

    public String getAs_of() {
        return as_of;
    }

    public void setAs_of(String as_of) {
        this.as_of = as_of;
    }

    public List<sdUsuario> getUsuarios() {
        return usuarios;
    }

    public void setUsuarios(List<sdUsuario> usuarios) {
        this.usuarios = usuarios;
    }
}
