/*
 * Base for serializable model objects. It offers a deep copy through Java serialization, a Gson
 * JSON form, and a reflective field-by-field update from another object of the same class. The
 * transient msgErro and sucesso fields are left out of both the copy and the JSON.
 */
package br.com.welvilio.intoyou.model;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class BaseModel implements Serializable {

    public transient String msgErro, sucesso;

    /**
     * Writes this object to an in-memory byte stream and reads it back, so every field it reaches
     * must be Serializable. Any failure is logged and returns null. Transient fields come back
     * null, not with their declared defaults.
     */
    public Object deepClone() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * A null model is ignored, and a model of a different class throws. Only fields declared on
     * the concrete class are copied, so inherited fields and fields that are transient in the
     * source keep this object's values.
     */
    public void update(BaseModel model) {

        if (model != null) {
            if (this.getClass().getName().equals(model.getClass().getName())) {

                Field[] fields = this.getClass().getDeclaredFields();
                Field[] fields1 = model.getClass().getDeclaredFields();

                for (Field f : fields) {

                    for (Field f1 : fields1) {

                        /* No update em campos transientes */
                        if (Modifier.isTransient(f1.getModifiers())) continue;

                        if (f.getName().equals(f1.getName())) {
                            try {
                                // A field that cannot be set, such as a static final constant, is
                                // skipped silently, and the loop moves on to the next field.
                                f.set(this, f1.get(model));
                            } catch (Exception e) {
                            }
                            break;
                        }
                    }
                }
            } else {
                throw new RuntimeException("Classe invalida para update");
            }
        }
    }
}
